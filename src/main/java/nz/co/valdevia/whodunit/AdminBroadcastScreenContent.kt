package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.jsonObject

/**
 * Composer for an email broadcast. The live send needs two steps: open the confirm card, then type
 * SEND exactly.
 */
@Composable
private fun ColumnScope.Content(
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
    val accounts = if (b.audienceCount == 1) "account" else "accounts"
    val people = if (b.audienceCount == 1) "user" else "users"
    // The opted-out note appears only when someone has opted out, e.g. " (3 opted out and will be
    // skipped)".
    val skipped = if (b.optedOut > 0) " (${b.optedOut} opted out and will be skipped)" else ""

    Muted(
        "Goes to ${b.audienceCount} $accounts$skipped. Every email has an unsubscribe link. " +
            "Write {name} to insert each person's name.",
    )

    Field(subject.value, {
        // Newlines are stripped because an email subject must be a single line.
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
        maxLines = 8,
        monospace = false,
    )

    if (ready) {
        Heading("Preview", size = 18)
        Card {
            // The preview passes "there" as the name in both the subject and the message.
            Body("Subject: ${substitute("there", subject.value)}", color = CandlelitIvory)
            Spacer(Modifier.height(10.dp))
            Text(
                markdownParagraphs(substitute("there", message.value)),
                color = PorcelainWhite,
                fontSize = 15.sp,
                lineHeight = 24.sp,
            )
            Spacer(Modifier.height(12.dp))
            Body(
                "Want to play again next weekend? Saturday at candle-and-card time.",
                color = Brass,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "The Whodunit?",
                color = Brass,
                fontFamily = FontFamily.Monospace,
            )
            Spacer(Modifier.height(6.dp))
            Muted(
                "Sent to each of you - they can include any that may not be here \u2014 with an " +
                    "\"is in\" button: one tap saves their seat for next time.",
            )
            Spacer(Modifier.height(14.dp))
            Muted(
                "You're getting this because you're part of our Whodunit? parties. It'll house the full game, please come back SOON",
            )
        }
    }

    ErrorText(action.error)
    if (result.value.isNotBlank()) {
        Body(result.value, color = Brass)
    }

    // A test send needs no audience, so it is not gated on audienceCount like the real send.
    SecondaryButton("Send test to me", enabled = ready && !action.busy) {
        action.run {
            result.value = Api.post(
                "/api/admin/broadcast",
                jsonOf("subject" to subject.value, "message" to message.value, "test" to true),
            ).jsonObject.string("message")
        }
    }

    if (!confirming.value) {
        // The button stays disabled with zero recipients, so the confirm card can't open for an
        // empty audience.
        PrimaryButton("Send to ${b.audienceCount} $people\u2026", enabled = ready && b.audienceCount > 0 && 
            !action.busy) { confirming.value = true }
    } else {
        Card {
            Body("Really email ${b.audienceCount} $people?")
            Spacer(Modifier.height(4.dp))
            Muted("Subject: ${subject.value}")
            Spacer(Modifier.height(10.dp))
            Field(
                confirmText.value,
                { confirmText.value = it },
                "Type SEND to confirm",
            )
            Spacer(Modifier.height(10.dp))
            // The check is case-sensitive: "send" or "SEND " keeps the button disabled.
            PrimaryButton("Send for real", enabled = confirmText.value == "SEND", busy = action.busy) {
                // The draft is cleared only after the post returns, so a thrown error keeps the
                // subject and message.
                action.run(reload) {
                    val r = Api.post(
                        "/api/admin/broadcast",
                        jsonOf("subject" to subject.value, "message" to message.value),
                    )
                    // If the response has no "message", the previous result stays shown.
                    r.jsonObject.string("message")?.let { result.value = it }
                    subject.value = ""
                    message.value = ""
                    confirmText.value = ""
                    confirming.value = false
                }
            }
        }
    }

    Heading("Sent announcements", size = 20)
    if (b.history.isEmpty()) {
        Muted("None yet.")
    }
    // An empty history draws nothing here; the "None yet." line above covers that case.
    b.history.forEach { entry ->
        Card {
            Text(entry.subject, color = CandlelitIvory, fontWeight = FontWeight.Bold, fontSize = 15.sp)
            Spacer(Modifier.height(4.dp))
            Muted("Sent ${fromWhen(entry.sentAt)} \u00B7 ${entry.sent} delivered, ${entry.failed} failed")
            if (entry.test) {
                Muted("Test copy sent to the admin only")
            }
        }
    }
}
