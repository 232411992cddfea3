/*
 * Serializable holder for the isAdmin flag, owned themes and party rows; each field defaults when
 * absent.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class Dashboard(
    val isAdmin: Boolean = false,
    val ownedThemes: List<OwnedTheme> = emptyList(),
    val parties: List<PartyRow> = emptyList(),
)
