/*
 * Serializable record of one guest review with its rating, approval flag, theme, party and host
 * email.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Every field except id has a default, so JSON lacking those keys still decodes.
 */
@Serializable
data class AdminReview(
    val id: String,
    val guestName: String = "",
    val rating: Int = 0,
    val comment: String? = null,
    val isApproved: Boolean = false,
    val themeTitle: String = "",
    val partyName: String = "",
    val hostEmail: String = ""
)
