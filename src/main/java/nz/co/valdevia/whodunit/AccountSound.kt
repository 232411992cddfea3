package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Defaulted to null, so input without a soundCue field still decodes.
 */
@Serializable
private data class AccountSound(val soundCue: SoundCue? = null)
