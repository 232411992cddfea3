/*
 * Posts the trimmed email to the resend-verification endpoint, discarding any reply.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

internal suspend fun resendVerification(email: MutableState<String>) {
    Api.post("/api/auth/resend-verification", jsonOf("email" to email.value.trim()))
}
