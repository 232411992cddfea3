/*
 * Posts a new name and email to replace guest g of party p, reading both form states when invoked
 * rather than at construction.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

internal class ReplaceGuestAction(
    private val p: PartyDetail,
    private val g: HostGuest,
    private val nameState: MutableState<String>,
    private val emailState: MutableState<String>,
) {
    suspend operator fun invoke() {
        Api.post(
            "/api/party/${p.id}/guests/${g.id}/replace",
            jsonOf("name" to nameState.value, "email" to emailState.value),
        )
    }
}
