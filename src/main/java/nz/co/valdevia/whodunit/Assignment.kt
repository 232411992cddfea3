package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/** One guest to character assignment. */
@Serializable
data class Assignment(
    val guestId: String,
    val characterId: String,
)
