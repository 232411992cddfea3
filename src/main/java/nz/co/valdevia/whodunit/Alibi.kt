/*
 * Holds a serializable alibi flag with optional free-text detail.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so decoding accepts input missing either.
 */
@Serializable
data class Alibi(
    val hasAlibi: Boolean = false,
    val text: String? = null
)
