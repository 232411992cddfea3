/*
 * Holds a theme title plus guest, character and assignment lists; empty defaults let absent keys
 * still decode.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
internal data class AssignData(
    val themeTitle: String = "",
    val guests: List<AssignGuest> = emptyList(),
    val characters: List<AssignCharacter> = emptyList(),
    val initialAssignments: List<Assignment> = emptyList()
)
