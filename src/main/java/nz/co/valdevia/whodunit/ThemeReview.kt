/*
 * Serializable record of a guest name, an integer rating and an optional comment.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that leaves fields out.
 */
@Serializable
data class ThemeReview(
    val guestName: String = "",
    val rating: Int = 0,
    val comment: String? = null
)
