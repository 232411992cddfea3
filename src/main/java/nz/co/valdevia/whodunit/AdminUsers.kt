/*
 * Wraps a list of user rows for serialization, and a missing list decodes as empty.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class AdminUsers(val users: List<AdminUserRow> = emptyList())
