/*
 * Serializable clue text with an optional implicatesName; each field defaults to empty or null
 * when absent.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class Diversion(
    val clueContent: String = "",
    val implicatesName: String? = null
)
