/*
 * Serializable wrapper for the owned-theme list; a missing themes field decodes as an empty list.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class OwnedThemeOptions(
  val themes: List<OwnedThemeOption> = emptyList(),
)
