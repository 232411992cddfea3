/*
 * Holds one user's identity, flags, counts and last-seen text as a serializable record.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * When decoding, only id, name and email must be present; other fields fall back to their
 * defaults.
 */
@Serializable
data class AdminUserRow(
    val id: String,
    val name: String,
    val email: String,
    val isAdmin: Boolean = false,
    val purchaseCount: Int = 0,
    val partyCount: Int = 0,
    val usesAndroid: Boolean = false,
    val lastSeen: String = "",
)
