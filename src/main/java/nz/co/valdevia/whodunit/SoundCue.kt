package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * The host's play-this-sound-on-every-device cue from /api/account/sound. The number changes
 * with each new cue, so a player can tell a new cue from the one they already heard.
 * @property[seq] cue counter
 * @property[sound] sound asset to play, or null when cleared
 */
@Serializable data class SoundCue(val seq: Int = 0, val sound: String? = null)
