package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so input missing either still decodes.
 */
@Serializable
data class ScoreRow(
    val guestName: String = "",
    val wasCorrect: Boolean = false,
)
