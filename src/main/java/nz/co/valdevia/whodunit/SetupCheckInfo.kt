/*
 * Holds a serializable snapshot of guest, party, RSVP, sign-in and server-time details plus a
 * nested status.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates absent fields; only signedInEmail is
 * nullable.
 */
@Serializable
data class SetupCheckInfo(
    val guestName: String = "",
    val partyName: String = "",
    val partyStatus: String = "",
    val rsvpStatus: String = "",
    val canTest: Boolean = false,
    val signedIn: Boolean = false,
    val signedInAsGuest: Boolean = false,
    val signedInEmail: String? = null,
    val serverTime: String = "",
    val status: SetupCheckStatus = SetupCheckStatus()
)
