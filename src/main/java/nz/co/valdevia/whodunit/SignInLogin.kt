/*
 * Logs in with the fields' current values, untrimmed, and passes the session to onLoggedIn.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

internal suspend fun signInLogin(
    onLoggedIn: (SessionInfo) -> Unit, email: MutableState<String>, password: MutableState<String>, trusted: MutableState<Boolean>,
) {
    onLoggedIn(Api.login(email.value, password.value, trusted.value))
}
