/*
 * Summarises one past send: a bold subject over a muted line giving the time, sent and recipient
 * counts, any failures and the sender's email.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun ColumnScope.AnnouncementLogCard(entry: AnnouncementLogEntry) {
    Text(entry.subject, fontWeight = FontWeight.Bold)
    // The failure note appears only when at least one failed.
    val failed = if (entry.failedCount > 0) ", ${entry.failedCount} failed" else ""
    // Keeps the date through minutes and swaps T for a space.
    val date = entry.createdAt.take(16).replace("T", " ")
    Muted("$date UTC · ${entry.sentCount}/${entry.recipientCount} sent$failed · ${entry.sentByEmail}")
}
