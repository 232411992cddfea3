/*
 * Serializable record of one guest, with defaults filling any fields missing from decoded input.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class HostGuest(
    val id: String,
    val name: String,
    val email: String = "",
    val rsvpStatus: String = "invited",
    val rsvpMessage: String? = null,
    val characterName: String? = null,
    val setupCheck: SetupCheckStatus? = null,
    val isChildGuest: Boolean = false
)
