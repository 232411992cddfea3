/*
 * Serializable record of a character's id, name and optional occupation.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class CharacterOption(
    val id: String,
    val name: String,
    val occupation: String = ""
)
