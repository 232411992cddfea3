/*
 * Serializable wrapper for a theme list, which decodes as empty when absent.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class AdminThemes(
    val themes: List<AdminTheme> = emptyList()
)
