/*
 * Serializable summary of a pending review count, themes and parties; absent fields decode as zero
 * or empty lists.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class AdminOverview(
    val pendingReviewCount: Int = 0,
    val themes: List<AdminTheme> = emptyList(),
    val parties: List<AdminParty> = emptyList(),
)
