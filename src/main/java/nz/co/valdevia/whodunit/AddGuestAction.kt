/*
 * Posts a new guest to the party's guests endpoint, reading the form states at call time rather
 * than at construction.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

internal class AddGuestAction(
    private val p: PartyDetail,
    private val nameState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val characterIdState: MutableState<String>,
) {
    suspend operator fun invoke() {
        Api.post(
            "/api/party/${p.id}/guests",
            jsonOf(
                "name" to nameState.value,
                "email" to emailState.value,
                "characterId" to characterIdState.value.ifBlank { null },
            ),
        )
    }
}
