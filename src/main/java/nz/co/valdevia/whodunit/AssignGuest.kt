/*
 * Serializable guest record in which id and name are required and email falls back to empty when
 * absent.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
internal data class AssignGuest(val id: String, val name: String, val email: String = "")
