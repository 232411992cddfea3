/*
 * A serializable pricing tier whose original price is optional and defaults to null.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class TierOption(
    val key: String,
    val label: String,
    val priceCents: Int,
    val originalPriceCents: Int? = null,
)
