/*
 * Exception with a message and an integer code that defaults to zero.
 */
package nz.co.valdevia.whodunit

class ApiException(message: String, val code: Int = 0) : Exception(message)
