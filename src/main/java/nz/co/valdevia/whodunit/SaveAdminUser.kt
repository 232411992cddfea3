/*
 * Sends a PATCH with the name and email values, read from the states when the call runs.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

internal suspend fun saveAdminUser(id: String, name: MutableState<String>, email: MutableState<String>) {
    Api.patch("/api/admin/users/$id", jsonOf("name" to name.value, "email" to email.value))
}
