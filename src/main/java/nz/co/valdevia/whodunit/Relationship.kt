/*
 * Serializable link to a character; missing fields decode as empty strings or null.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class Relationship(
    val characterKey: String = "",
    val characterName: String? = null,
    val description: String = "",
)
