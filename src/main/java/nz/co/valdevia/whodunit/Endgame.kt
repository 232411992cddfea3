/*
 * Holds an end-of-game result as a serializable value whose fields all have defaults.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Decoding input that omits a field uses its default; only traitorPlayerName can be null.
 */
@Serializable
data class Endgame(
    val winner: String = "",
    val headline: String = "",
    val body: String = "",
    val traitorName: String = "",
    val traitorPlayerName: String? = null,
    val shrewdPlayerNames: List<String> = emptyList(),
)
