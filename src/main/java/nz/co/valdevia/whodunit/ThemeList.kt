/*
 * Wraps theme summaries for serialization; input without a themes field yields an empty list.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class ThemeList(
    val themes: List<ThemeSummary> = emptyList(),
)
