/*
 * Requests server-suggested assignments for the current child selection and replaces the shared
 * assignment map with them.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

internal class SuggestAssignmentsRequest(
    private val id: String,
    private val childIds: MutableState<Set<String>>,
    private val assignments: MutableState<Map<String, String>>,
) {
    suspend operator fun invoke() {
        // the current child selection is sent along with the request
        val suggested = Api.json.decodeFromString<SuggestedAssignments>(
            Api.getRaw("/api/party/$id/assign/suggest?children=${childIds.value.joinToString(",")}"))
        // Replaces rather than merges. If a guestId repeats, associate keeps its last characterId.
        assignments.value = suggested.assignments.associate { it.guestId to it.characterId }
    }
}
