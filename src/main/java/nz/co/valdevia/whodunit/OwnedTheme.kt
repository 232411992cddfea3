package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * A plot theme the user owns, with its [tiers] and its [remaining] and [allowed] counts.
 */
@Serializable
data class OwnedTheme(
    val plotThemeId: String,
    val title: String,
    val coverImageUrl: String? = null,
    val tiers: List<String> = emptyList(),
    val remaining: Long = 0,
    val allowed: Long = 0,
)
