/*
 * Posts a subject and message aimed at one guest g of party p to the broadcast endpoint, with the
 * text read from the states when invoked.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

internal class BroadcastAction(
    private val p: PartyDetail,
    private val g: HostGuest,
    private val subjectState: MutableState<String>,
    private val messageState: MutableState<String>,
) {
    suspend operator fun invoke() {
        Api.post(
            "/api/party/${p.id}/broadcast",
            jsonOf(
                "guestId" to g.id,
                "subject" to subjectState.value,
                "message" to messageState.value,
            ),
        )
    }
}
