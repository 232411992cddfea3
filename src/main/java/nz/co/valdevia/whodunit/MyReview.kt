/*
 * Serializable review record; every field has a default, so missing keys decode.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class MyReview(val rating: Int = 0, val comment: String? = null, val hasPhoto: Boolean = false, val isApproved: Boolean = false)
