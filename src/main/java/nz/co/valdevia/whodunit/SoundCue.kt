package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * The host's play-this-sound-on-every-device cue from /api/account/sound. The number changes
 * with each new cue, so a player can tell a new cue from the one they already heard.
 * @property[seq] cue counter
 * @property[sound] sound asset to play, or null when cleared
 * @property[sfx] in a game, the effect that goes with the cue ("deeper", "death"), or null
 * @property[pos] in a game, the position of the phase the cue marks; 0 is the opening
 */
@Serializable data class SoundCue(val seq: Int = 0, val sound: String? = null, val sfx: String? = null, val pos: Int = 0)
