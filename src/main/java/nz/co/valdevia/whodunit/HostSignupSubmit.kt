package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

/**
 * Submit host self-registration. If the server requires email verification it flips [verifyNotice]
 * and returns; otherwise the fresh credentials are used to log in and the session is passed to
 * [onLoggedIn].
 */
suspend fun submitHostSignup(
    onLoggedIn: (SessionInfo) -> Unit,
    name: MutableState<String>,
    email: MutableState<String>,
    password: MutableState<String>,
    verifyNotice: MutableState<Boolean>,
) {
    val body = Api.post("/api/auth/signup", jsonOf("name" to name.value, "email" to email.value, "password" to password.value))
    // A JSON boolean true prints as true and matches. A missing key or false logs straight in. A
    // quoted string "true" prints with its quotes and does not match.
    if (body["requiresEmailVerification"]?.toString() == "true") {
        verifyNotice.value = true
    } else {
        // No verification needed — log straight in.
        onLoggedIn(Api.login(email.value, password.value, false))
    }
}
