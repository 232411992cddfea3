/*
 * Serializable host record, where missing fields decode as empty strings and non-admin.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class HostInfo(
    val email: String = "",
    val name: String = "",
    val isAdmin: Boolean = false
)
