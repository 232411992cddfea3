package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * A guest's name and whether their answer was correct.
 */
@Serializable
data class ResultRow(
    val guestName: String = "",
    val wasCorrect: Boolean = false,
)
