/*
 * Serializable character record needing only id and name; other fields default to empty or false.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class AssignCharacter(
    val id: String,
    val name: String,
    val occupation: String = "",
    val murdererEligible: Boolean = false,
    val isChildRole: Boolean = false,
)
