/*
 * Serializable record of one invited game: invite token, guest, party and status, plus optional
 * character and setup-check fields.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * When absent from input, characterName and setupCheckedAt decode as null and canSetupCheck as
 * false.
 */
@Serializable
data class MyGame(
    val inviteToken: String,
    val guestName: String,
    val partyName: String,
    val partyStatus: String,
    val characterName: String? = null,
    val canSetupCheck: Boolean = false,
    val setupCheckedAt: String? = null
)
