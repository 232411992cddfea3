/*
 * Renders one guest's editable card in the party-creation form; name and email edits write
 * straight into the shared GuestDraft, and removal deletes entry index from the snapshot list.
 */
package nz.co.valdevia.whodunit

import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

// ─── Create a party ──────────────────────────────────────────────────────────

@Composable
internal fun GuestDraftFields(index: Int, guest: GuestDraft, guests: SnapshotStateList<GuestDraft>) {
    Card {
        // Labels are 1-based, so index 0 shows "Guest 1 name".
        Field(guest.name, { guest.name = it }, "Guest ${index + 1} name")
        Field(guest.email, { guest.email = it }, "Email", email = true)
        // Removal is offered only while more than one guest exists, so the last guest can't be
        // removed from here.
        if (guests.size > 1) {
            TextButton(onClick = { guests.removeAt(index) }) { Text("Remove guest") }
        }
    }
}
