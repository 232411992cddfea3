/*
 * Serializable guest review; every field has a default, so decoding accepts input missing any key.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class PartyReview(
    val guestName: String = "",
    val rating: Int = 0,
    val comment: String? = null,
    val isApproved: Boolean = false
)
