package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

// ── Small shared bits ─────────────────────────────────────────────────────────

/** A dropdown picker (values are the keys; labels are shown). */
@Composable
fun Picker(
    label: String,
    options: List<Pair<String, String>>,
    selected: String,
    onSelect: (String) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth()) {
        Muted(label)
        Box {
            OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
                // Shows the label whose key equals selected, or "Select…" when no option has that
                // key.
                Text(options.firstOrNull { it.first == selected }?.second ?: "Select…", color = Navy)
            }
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                // Passes the key, not the label, to onSelect, then closes the menu.
                options.forEach { (k, lbl) ->
                    DropdownMenuItem(text = { Text(lbl, color = Navy) }, onClick = { onSelect(k); open = false })
                }
            }
        }
    }
}

/**
 * Only "active" gets Blood; every other status, known or not, gets Brass.
 */
internal fun statusColor(s: String) = when (s) { "active" -> Blood; else -> Brass }

// ── Dashboard ─────────────────────────────────────────────────────────────────

@Composable
fun DashboardScreen(nav: Nav, onLogout: () -> Unit) = Screen("Your dashboard", actions = {
    TextButton(onClick = onLogout) { Text("Log out") }
}) {
    Loader(loader = DashboardFetch()) { data, reload ->
        with(DashboardContent(nav)) { invoke(data, reload) }
    }
}

// ── Sessions ──────────────────────────────────────────────────────────────────

/** Status values for the picker. */
private val SessionStatuses = listOf(
    "upcoming" to "Upcoming", "published" to "Published",
    "completed" to "Completed", "cancelled" to "Cancelled",
)

/** Labels for the host tiers. */
fun tierLabel(key: String): String = when (key) {
    "small" -> "6–9 players"
    "medium" -> "10–15 players"
    "large" -> "16–25 players"
    else -> key
}

/** The tier a player count falls into, or null when it has no tier. */
fun tierForCount(n: Int): String? = when (n) {
    in 6..9 -> "small"
    in 10..15 -> "medium"
    in 16..25 -> "large"
    else -> null
}
