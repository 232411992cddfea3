/*
 * Carries one theme's full detail as a serializable value: catalogue facts, pricing, the caller's
 * sign-in state and owned tiers, and nested tier, cast and review lists.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Only id, slug and title lack defaults, so input that is missing any other key decodes to
 * defaults such as zero players or an empty tier list.
 */
@Serializable
data class ThemeDetail(
    val id: String,
    val slug: String,
    val title: String,
    val tagline: String = "",
    val description: String = "",
    val genre: String = "",
    val difficulty: String = "",
    val mysteryType: String = "murder",
    val coverImageUrl: String? = null,
    val isPublished: Boolean = true,

    val minPlayers: Int = 0,
    val maxPlayers: Int = 0,
    val durationMinutes: Int = 0,
    val averageRating: Double? = null,
    val discountApplies: Boolean = false,
    val fromPriceCents: Int = 0,

    val authenticated: Boolean = false,
    val ownedTiers: List<String> = emptyList(),

    val tiers: List<TierOption> = emptyList(),
    val characters: List<ThemeCastLine> = emptyList(),
    val reviews: List<ThemeReview> = emptyList(),
)
