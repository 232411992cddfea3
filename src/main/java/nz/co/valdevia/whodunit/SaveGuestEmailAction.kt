/*
 * PATCHes only the email field of guest g in party p, using the email state's value at call time.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

internal class SaveGuestEmailAction(
    private val p: PartyDetail,
    private val g: HostGuest,
    private val emailState: MutableState<String>,
) {
    suspend operator fun invoke() {
        Api.patch("/api/party/${p.id}/guests/${g.id}", jsonOf("email" to emailState.value))
    }
}
