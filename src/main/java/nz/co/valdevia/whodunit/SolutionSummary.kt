/*
 * Serializable solution nesting SolutionEvidence items; missing fields decode to null or an empty
 * list.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class SolutionSummary(
    val murdererName: String? = null,
    val murdererMotive: String? = null,
    val accompliceName: String? = null,
    val evidence: List<SolutionEvidence> = emptyList()
)
