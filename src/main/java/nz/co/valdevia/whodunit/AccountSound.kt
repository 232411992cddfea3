/*
 * Serializable wrapper for an optional sound cue; a missing cue decodes as null.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
internal data class AccountSound(val soundCue: SoundCue? = null)
