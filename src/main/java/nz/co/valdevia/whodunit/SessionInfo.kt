/*
 * Serializable session holding optional host and guest details, both defaulting to null.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class SessionInfo(
    val host: HostInfo? = null,
    val guest: GuestInfo? = null,
)
