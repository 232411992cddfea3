/*
 * Serializable accusation outcome; wasCorrect is false when the field is absent.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class AccusationResult(val wasCorrect: Boolean = false)
