package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

/**
 * Update the signed-in host's password, sending the current password alongside the new one.
 */
suspend fun saveAccountPassword(current: MutableState<String>, password: MutableState<String>) {
    // Both fields are read when the call runs, so the latest typed values are sent.
    Api.post("/api/account/password", jsonOf("currentPassword" to current.value, "newPassword" to password.value))
}
