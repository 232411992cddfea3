/*
 * Serializable theme summary; omitted fields default to unpublished, with zero characters and
 * clues.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class AdminTheme(
    val id: String,
    val title: String,
    val isPublished: Boolean = false,
    val characterCount: Int = 0,
    val clueCount: Int = 0
)
