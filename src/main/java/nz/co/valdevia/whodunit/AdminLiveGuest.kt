package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * guestId has no default, so decoding fails when it is absent.
 */
@Serializable
data class AdminLiveGuest(
    val guestId: String,
    val guestName: String = "",
    val isFake: Boolean = false,
    /** This guest's game state, or null if there is none. */
    val state: GameState? = null
)
