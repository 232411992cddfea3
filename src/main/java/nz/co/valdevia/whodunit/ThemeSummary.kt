/*
 * Describes one theme as a serializable record of text, image, player-count, duration, price and
 * rating fields.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Only id, slug and title must be present when decoding; missing fields fall back to empty
 * strings, zero or null.
 */
@Serializable
data class ThemeSummary(
    val id: String,
    val slug: String,
    val title: String,
    val tagline: String = "",
    val genre: String = "",
    val coverImageUrl: String? = null,
    val minPlayers: Int = 0,
    val maxPlayers: Int = 0,
    val durationMinutes: Int = 0,
    val fromPriceCents: Int = 0,
    val reviewCount: Int = 0,
    val averageRating: Double? = null
)
