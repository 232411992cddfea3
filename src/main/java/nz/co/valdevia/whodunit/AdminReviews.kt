/*
 * Serializable wrapper for AdminReview entries; a missing reviews key decodes to an empty list.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class AdminReviews(
    val reviews: List<AdminReview> = emptyList()
)
