/*
 * Immutable serializable character record; only name is required, so decoded data may omit the
 * other fields, which default to empty.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class GameCharacter(
    val name: String,
    val occupation: String = "",
    val publicBio: String = "",
    val privateBackstory: String = "",
    val secrets: List<String> = emptyList(),
    val relationships: List<Relationship> = emptyList(),
)
