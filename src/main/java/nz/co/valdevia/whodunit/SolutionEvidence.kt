/*
 * Serializable evidence item; defaults let decoding succeed when fields are absent.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class SolutionEvidence(
    val content: String = "",
    val explanation: String? = null,
    val holderName: String? = null
)
