/*
 * Renders the casting screen for one party: a card per guest, a warning when few adults remain,
 * and Shuffle and Save buttons. Two pieces of remembered state, the guest-to-character map and the
 * set of guests marked as children, are handed to each AssignGuestCard and to both requests, which
 * read and update them. Both buttons go through one action, whose busy flag stops a second run and
 * whose error is shown above them.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

internal class AssignLoaderContent(private val id: String, private val nav: Nav) {
    @Composable
    operator fun invoke(scope: ColumnScope, data: AssignData, reload: () -> Unit) {
        // Local state
        // guestId -> characterId
        val assignments = remember { mutableStateOf<Map<String, String>>(data.initialAssignments.associate { it.guestId to it.characterId }) }
        // guest ids marked as children
        val childGuests = remember { mutableStateOf<Set<String>>(emptySet()) }
        val action = rememberAction()

        // Rebuilt on every composition so lookups follow data.characters.
        val charsById: Map<String, AssignCharacter> = data.characters.associateBy { it.id }
        // A guest counts as a child if marked as one or playing a child role.
        fun isChild(guestId: String) = guestId in childGuests.value ||
            assignments.value[guestId]?.let { charsById[it] }?.isChildRole == true

        Stamp(data.themeTitle)
        Muted("Pick who plays who, or shuffle for a fresh random " +
                "suggestion. Every character goes to one guest, and " +
                "the cast needs murderer/culprit-eligible characters " +
                "in the mix.")

        // One card per guest.
        for (g in data.guests) {
            val chosen = assignments.value[g.id]
            Card {
                with(AssignGuestCard(g, charsById, chosen, data, childGuests, assignments)) { Content() }
            }
        }
        Muted("★ = can be the culprit")
        // Warn when children are cast and only a few adults remain.
        run {
            val assigned = data.guests.mapNotNull { g -> assignments.value[g.id]?.let { charsById[it] } }
            val children = data.guests.count {
                assignments.value[it.id] != null && isChild(it.id)
            }
            // Example: five guests cast, two of them children, leaves 5 - 2 = 3 adults, so the
            // warning shows; with four adults it does not.
            if (children > 0 && assigned.size - children <= 3) {
                Body("Heads up: children's characters never privately hold " +
                        "clues, so with so few adults most evidence will be " +
                        "announced to the whole table.",
                    blood,
                    13)
            }
        }

        ErrorText(action.error)

        // Keyed on action and id so the same click lambda is reused between recompositions.
        SecondaryButton("Shuffle", !action.busy, remember(action, id) {
            { action.run { SuggestAssignmentsRequest(id, childGuests, assignments)() } }
        })

        // Save is enabled only when every guest has a character
        // assigned.
        val allFilled = data.guests.all { !assignments.value[it.id].isNullOrBlank() }
        // The first argument to action.run is the callback that pops this screen.
        PrimaryButton("Save & send invites", allFilled, action.busy, remember(action, nav, id, data) {
            { action.run({ nav.pop() }) { InviteGuestsRequest(id, data, childGuests, assignments)() } }
        })
    }
}
