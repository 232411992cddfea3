/*
 * Serializable record of a character, its optional player name, and vote count.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class SentencedPlayer(
    val characterName: String = "",
    val playerName: String? = null,
    val votes: Int = 0,
)
