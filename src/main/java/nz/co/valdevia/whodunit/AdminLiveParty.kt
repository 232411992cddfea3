/*
 * Serializable party record with id, name, status and optional phase key; every field has a
 * default, so decoding tolerates missing keys.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class AdminLiveParty(
    val id: String = "",
    val name: String = "",
    val status: String = "",
    val currentPhaseKey: String? = null,
)
