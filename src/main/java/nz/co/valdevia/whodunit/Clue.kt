/*
 * Serializable clue record whose fields all have defaults, so an empty object decodes.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class Clue(
    val id: String = "",
    val content: String = "",
    val category: String? = null
)
