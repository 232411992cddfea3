/*
 * Serializable phase with a key, a label and an optional guest notice.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class Phase(
    val key: String,
    val label: String,
    val guestNotice: String? = null,
)
