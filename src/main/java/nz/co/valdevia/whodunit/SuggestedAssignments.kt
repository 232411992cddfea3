/*
 * Carries a serializable list of assignments, which is decoded as an empty list when the field is
 * absent.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class SuggestedAssignments(
    val assignments: List<Assignment> = emptyList(),
)
