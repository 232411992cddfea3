/*
 * Serializable row pairing an id and name with a submitted flag that defaults to false.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class AccusationProgressRow(
    val id: String,
    val name: String,
    val submitted: Boolean = false,
)
