/*
 * Serializable switch that decodes as enabled when the field is absent.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class AnnouncementPref(val enabled: Boolean = true)
