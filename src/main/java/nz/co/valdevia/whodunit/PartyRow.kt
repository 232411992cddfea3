/*
 * Serializable party row: id and name must be present when decoding, while the other fields fall
 * back to defaults.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class PartyRow(
    val id: String,
    val name: String,
    val themeTitle: String = "",
    val guestCount: Int = 0,
    val status: String = "",
    val coverImageUrl: String? = null
)
