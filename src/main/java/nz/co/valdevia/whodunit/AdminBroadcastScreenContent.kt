/*
 * Renders the admin form for writing an announcement to the audience described by b. It also shows
 * a preview, a test send, a two-step confirmed send and the list of past sends. Every edit to the
 * subject or message calls edited. The caller owns the state holders, and the confirmation card
 * receives them, so the confirmation flow sees the same text and result.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ColumnScope.AdminBroadcastScreenContent(
    b: AdminBroadcast,
    reload: () -> Unit,
    ready: Boolean,
    action: Action,
    subject: MutableState<String>,
    confirming: MutableState<Boolean>,
    confirmText: MutableState<String>,
    result: MutableState<String>,
    message: MutableState<String>,
    // Clears the confirmation state and the last result after an edit
    edited: () -> Unit,
) {
    // The wording follows audienceCount: 1 gives "1 account", while 0 or 3 give "accounts".
    val accounts = if (b.audienceCount == 1) "account" else "accounts"
    val people = if (b.audienceCount == 1) "user" else "users"
    // This is empty unless optedOut is positive; for example, 2 adds " (2 opted out and will be
    // skipped)".
    val skipped = if (b.optedOut > 0) " (${b.optedOut} opted out and will be skipped)" else ""

    Muted(
        "Goes to ${b.audienceCount} $accounts$skipped. Every email has an unsubscribe link. " +
            "Write {name} to insert each person's name.",
    )

    Field(subject.value, {
        // Newlines are stripped so that a pasted subject stays on one line.
        subject.value = it.replace("\n", "")
        edited()
    }, "Subject")

    Field(
        message.value,
        {
            message.value = it
            edited()
        },
        "Message (blank line between paragraphs)",
        singleLine = false,
        minLines = 4,
    )

    // The preview and both send buttons depend on ready, which the caller computes.
    if (ready) {
        Heading("Preview", size = 18)
        Card { AdminBroadcastBody(subject, message) }
    }

    ErrorText(action.error)
    if (result.value.isNotBlank()) {
        Body(result.value, color = brass)
    }

    SecondaryButton("Send test to me", enabled = ready && !action.busy) {
        action.run { sendTestAnnouncement(subject, message, result) }
    }

    if (!confirming.value) {
        // The button is disabled when audienceCount is 0 or another action is busy. Pressing it
        // only switches to the confirmation card.
        PrimaryButton("Send to ${b.audienceCount} $people\u2026", enabled = ready && b.audienceCount > 0 && 
            !action.busy) { confirming.value = true }
    } else {
        Card { AdminConfirmSection(b.audienceCount, people, action, reload, confirmText, subject, message, result, confirming) }
    }

    Heading("Sent announcements", size = 20)
    if (b.history.isEmpty()) {
        Muted("None yet.")
    }
    b.history.forEach { entry ->
        Card { AnnouncementLogCard(entry) }
    }
}
