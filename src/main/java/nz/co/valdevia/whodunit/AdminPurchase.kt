/*
 * Serializable value holding one purchase's identity, tier and amount.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Decoding requires only id and tier; missing fields take their defaults.
 */
@Serializable
data class AdminPurchase(
    val id: String,
    val tier: String,
    val tierLabel: String = "",
    val themeTitle: String = "",
    val amountCents: Int = 0,
    val isComp: Boolean = false,
)
