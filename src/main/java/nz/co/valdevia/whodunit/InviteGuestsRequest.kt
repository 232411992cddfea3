/*
 * Posts the party invites, reading the shared assignment and child states at the moment of the
 * call.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

internal class InviteGuestsRequest(
    private val id: String,
    private val data: AssignData,
    private val childIds: MutableState<Set<String>>,
    private val assignments: MutableState<Map<String, String>>,
) {
    suspend operator fun invoke() {
        Api.post(
            "/api/party/$id/invite",
            jsonOf(
                "assignments" to JsonArray(data.guests.map { g ->
                    jsonOf("guestId" to g.id, "characterId" to assignments.value[g.id])
                }),
                "childGuestIds" to JsonArray(childIds.value.map { JsonPrimitive(it) }),
            )
        )
    }
}
