/*
 * Builds the buttons, title and text of the console's delete-party dialog. Both buttons set the
 * shared deleting state to null first. Only the confirm button then sends a DELETE for that party
 * through action.run, with reload passed along.
 */
package nz.co.valdevia.whodunit

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Pieces of the console's delete-party dialog.

/** Closes the dialog and deletes the party with everything in it. */
@Composable
fun AdminDeleteConfirmButton(action: Action, reload: () -> Unit, party: AdminParty, deleting: MutableState<AdminParty?>) =
    TextButton(onClick = {
        deleting.value = null
        action.run(reload) { Api.delete("/api/admin/party/${party.id}") }
    }) { Text("Delete", color = blood) }

/**
 * Cancel clears the same state and sends nothing.
 */
@Composable
fun AdminDeleteDismissButton(deleting: MutableState<AdminParty?>) =
    TextButton(onClick = { deleting.value = null }) { Text("Cancel") }

@Composable
fun AdminDeletePartyTitle(party: AdminParty) = Text("Delete ${party.name}?")

@Composable
fun AdminDeletePartyText() = Text("The party, its guests, votes and reviews are removed for good.")
