/*
 * Serializable character entry; occupation may be omitted and then takes its default.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class AvailableCharacter(val id: String, val name: String, val occupation: String = "")
