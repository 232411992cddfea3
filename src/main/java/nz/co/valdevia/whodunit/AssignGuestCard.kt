/*
 * Renders one guest's row on the assignment screen as a child checkbox plus a character picker.
 * Both controls write straight into MutableState shared with the invite and suggest requests.
 * Picking a character that another guest already holds swaps the two guests' characters.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

/**
 * current is this guest's assigned character id, or null; byId resolves it to check whether it is
 * a child role.
 */
internal class AssignGuestCard(
    private val guest: AssignGuest,
    private val byId: Map<String, AssignCharacter>,
    private val current: String?,
    private val data: AssignData,
    private val childIds: MutableState<Set<String>>,
    private val assignments: MutableState<Map<String, String>>,
) {
    @Composable
    fun ColumnScope.Content() {
        Text(guest.name, fontWeight = FontWeight.Bold)
        LabeledCheckbox(
            "Child (no phone)",
            isChild(childIds, byId, assignments, guest.id)
        ) { on ->
            // ignore the toggle while the guest holds a child-role character
            if (current == null || byId[current]?.isChildRole != true)
                // Adds or removes this guest's id in the shared set that is sent with the suggest
                // and invite calls.
                childIds.value = if (on) childIds.value + guest.id else childIds.value - guest.id
        }
        Picker(
            label = "Character",
            options = data.characters.map { c ->
                val swapName = assignments.value.entries
                    .firstOrNull { it.key != guest.id && it.value == c.id }
                    ?.let { (otherId) -> data.guests.firstOrNull { g -> g.id == otherId } }
                    ?.name
                // For example, a murderer-eligible Butler held by Ann is labelled "Butler ★ (swap
                // with Ann)".
                c.id to "${c.name}${if (c.murdererEligible) " ★" else ""}" +
                    if (swapName != null) " (swap with $swapName)" else ""
            },
            selected = current ?: "",
        ) { picked ->
            // Choosing a character someone else already wears swaps them with this guest.
            val next = assignments.value.toMutableMap()
            val holder = next.entries.firstOrNull { it.key != guest.id && it.value == picked }
            // If Ann holds c2 and this guest holds c1, picking c2 gives Ann c1. A guest with no
            // character leaves the previous holder with "".
            if (holder != null) next[holder.key] = next[guest.id] ?: ""
            next[guest.id] = picked
            assignments.value = next
        }
    }
}
