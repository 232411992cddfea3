/*
 * Serializable guest record holding only an email, which defaults to empty when absent from
 * decoded data.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class GuestInfo(val email: String = "")
