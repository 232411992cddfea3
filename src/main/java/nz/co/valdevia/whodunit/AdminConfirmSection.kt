/*
 * Shows the final step before a mass email: a warning, a field for the typed word, a send button
 * and a cancel button. The send button runs sendAnnouncement through action.run with reload and
 * passes on the same state holders, which that function clears once it returns.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The explicit confirmation: send to [count] [people], gated behind typing SEND. */
@Composable
fun ColumnScope.AdminConfirmSection(
    count: Int,
    people: String,
    action: Action,
    reload: () -> Unit,
    confirmText: MutableState<String>,
    subject: MutableState<String>,
    message: MutableState<String>,
    result: MutableState<String>,
    confirming: MutableState<Boolean>,
) {
    Body("This emails $count $people and can't be undone. Type SEND to confirm.")
    Field(value = confirmText.value, onValueChange = { confirmText.value = it }, label = "Type SEND")
    // Enabled only on an exact, case-sensitive match, so "send" or " SEND" keeps it disabled.
    PrimaryButton(
        label = "Email $count $people now",
        enabled = confirmText.value == "SEND",
        busy = action.busy,
        onClick = {
            action.run(reload) {
                // The count shown in the warning is the one sent as expectedCount.
                sendAnnouncement(count, subject, message, confirmText, result, confirming)
            }
        },
    )
    // Cancel leaves the confirm step and empties the typed word, so the send button starts
    // disabled next time.
    TextButton(onClick = {
        confirming.value = false
        confirmText.value = ""
    }) { Text("Cancel") }
}
