/*
 * Posts the trimmed email to the forgot-password endpoint, discarding any reply.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

internal suspend fun forgotPassword(email: MutableState<String>) {
    Api.post("/api/auth/forgot-password", jsonOf("email" to email.value.trim()))
}
