/*
 * Previews the announcement email with a bold trimmed subject, the message with each {name} filled
 * as "there", and a muted footer note.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
fun ColumnScope.AdminBroadcastBody(subject: MutableState<String>, message: MutableState<String>) {
    Text(subject.value.trim(), fontWeight = FontWeight.Bold)
    // Every {name} becomes "there", so the preview reads "Hi there".
    Paragraphs(message.value.replace("{name}", "there"))
    Muted("Footer: why they're getting it, plus an unsubscribe link.")
}
