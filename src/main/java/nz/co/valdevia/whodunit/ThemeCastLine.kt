/*
 * Holds a serializable cast entry whose name is required and whose occupation may be left out of
 * the input.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class ThemeCastLine(
    val name: String,
    val occupation: String = "",
)
