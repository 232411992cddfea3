/*
 * Creates an invite account from the token and the password state's current value.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

internal suspend fun createInviteAccountFor(token: String, password: MutableState<String>) {
    Api.createInviteAccount(token, password.value)
}
