/*
 * Opens each guest dialog when its state holder, owned by the party screen, is set. A non-null
 * guest in editing, removing, emailing or replacing opens that dialog for that guest, and a true
 * adding opens the add form. All the dialogs share one action, so its busy flag disables every
 * confirm button and its error shows in any dialog that is open. Each confirm gives action.run two
 * things: a closure that clears the dialog's own state, and the request built from the matching
 * action class.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

/** The dialogs the guest links open (edit email, remove, email one guest, invite someone else) and adding a guest. */
@Composable
fun GuestDialogs(
    p: PartyDetail,
    reload: () -> Unit,
    editing: MutableState<HostGuest?>,
    removing: MutableState<HostGuest?>,
    emailing: MutableState<HostGuest?>,
    replacing: MutableState<HostGuest?>,
    adding: MutableState<Boolean>,
) {
    // Shared by all five dialogs, so they have one busy flag and one error between them.
    val action = rememberAction()

    editing.value?.let { g ->
        val email = remember(g.id) { mutableStateOf(g.email) }
        // The confirm label comes from SaveButtonLabel for this party rather than from fixed text.
        GuestDialog("Email for ${g.name}", action, { editing.value = null }, { with(SaveButtonLabel(p)) { Label() } }, {
            action.run({ editing.value = null; reload() }) { SaveGuestEmailAction(p, g, email)() }
        }) { Field(email.value, { email.value = it }, "Email", email = true) }
    }

    removing.value?.let { g ->
        GuestDialog("Remove ${g.name}?", action, { removing.value = null }, { Text("Remove", color = blood) }, {
            // The closure clears removing and reloads the party, so the removed guest drops out of
            // the list.
            action.run({ removing.value = null; reload() }) { DeleteGuestAction(p, g)() }
        }) { Body("Their invite stops working.") }
    }

    emailing.value?.let { g ->
        val subject = remember(g.id) { mutableStateOf("") }
        val message = remember(g.id) { mutableStateOf("") }
        GuestDialog("Email ${g.name}", action, { emailing.value = null }, { Text("Send") }, {
            // Unlike the other dialogs, this closure only clears emailing and does not reload.
            action.run({ emailing.value = null }) { BroadcastAction(p, g, subject, message)() }
        }) {
            Field(subject.value, { subject.value = it }, "Subject")
            Field(message.value, { message.value = it }, "Message", singleLine = false, minLines = 3)
        }
    }

    replacing.value?.let { g ->
        val name = remember(g.id) { mutableStateOf("") }
        val email = remember(g.id) { mutableStateOf("") }
        // The title uses the character name, and both fields start blank rather than holding the
        // current guest's details.
        GuestDialog("Invite someone else as ${g.characterName}", action, { replacing.value = null }, { Text("Send invite") }, {
            action.run({ replacing.value = null; reload() }) { ReplaceGuestAction(p, g, name, email)() }
        }) {
            Field(name.value, { name.value = it }, "Name")
            Field(email.value, { email.value = it }, "Email", email = true)
        }
    }

    // adding is a Boolean, so these fields have no key; they reset only when the dialog leaves
    // composition.
    if (adding.value) {
        val name = remember { mutableStateOf("") }
        val email = remember { mutableStateOf("") }
        // Blank means no character picked. When the party has no available characters, the picker
        // is hidden and this stays blank.
        val characterId = remember { mutableStateOf("") }
        GuestDialog("Add a guest", action, { adding.value = false }, { Text("Add") }, {
            action.run({ adding.value = false; reload() }) { AddGuestAction(p, name, email, characterId)() }
        }) {
            Field(name.value, { name.value = it }, "Name")
            Field(email.value, { email.value = it }, "Email", email = true)
            if (p.availableCharacters.isNotEmpty()) {
                Picker("Character (optional)", p.availableCharacters.map { it.id to it.name }, characterId.value) {
                    characterId.value = it
                }
            }
        }
    }
}

/** A dialog with a body, the action's error, a confirm button and Cancel. */
@Composable
private fun GuestDialog(
    title: String,
    action: Action,
    onClose: () -> Unit,
    confirmLabel: @Composable RowScope.() -> Unit,
    onConfirm: () -> Unit,
    body: @Composable ColumnScope.() -> Unit,
) = AlertDialog(
    onDismissRequest = onClose,
    title = { Text(title) },
    text = {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Every dialog built here shows the shared action's error under its body. Its confirm
            // button is disabled while the action is busy, and both Cancel and an outside
            // dismissal call onClose.
            body()
            ErrorText(action.error)
        }
    },
    confirmButton = { TextButton(onClick = onConfirm, enabled = !action.busy, content = confirmLabel) },
    dismissButton = { TextButton(onClick = onClose) { Text("Cancel") } },
)
