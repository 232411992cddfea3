/*
 * Serializable record of one party's admin-facing details; only id and name lack defaults.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Decoded input may omit defaulted fields, which then take their defaults.
 */
@Serializable
data class AdminParty(
    val id: String,
    val name: String,
    val isTestParty: Boolean = false,
    val themeTitle: String = "",
    val guestCount: Int = 0,
    val hostEmail: String = "",
    val status: String = ""
)
