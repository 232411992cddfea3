package nz.co.valdevia.whodunit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

// ── Admin console ───────────────────────────────────────────────────────────
// Entry screen of the admin console; the data is re-fetched every 8s while it is open.

@Composable
fun AdminScreen(nav: Nav) {
    // Held above the Loader, so typed values and a pending delete survive each 8s reload of the
    // data.
    val themeId = remember { mutableStateOf("") }
    val guestCount = remember { mutableStateOf("8") }
    // party pending delete confirmation, null when none
    val deleting = remember { mutableStateOf<AdminParty?>(null) }
    val action = rememberAction()
    Screen("Admin console", onBack = { nav.pop() }) {
        Loader(intervalMs = 8000L, loader = { adminScreenLoad() }) { data, _ ->
            adminScreenContent(nav, action, themeId, guestCount, deleting)(data)
        }
    }
}

// ── Themes ──────────────────────────────────────────────────────────────────

@Composable
fun AdminThemesScreen(nav: Nav) {
    val action = rememberAction()
    Screen("Themes", onBack = { nav.pop() }) {
        Loader(loader = { adminThemesLoad() }) { data, _ ->
            adminThemesContent(action)(data)
        }
    }
}

// ── Reviews ─────────────────────────────────────────────────────────────────

@Composable
fun AdminReviewsScreen(nav: Nav) {
    val action = rememberAction()
    Screen("Reviews", onBack = { nav.pop() }) {
        Loader(loader = { adminReviewsLoad() }) { data, _ ->
            adminReviewsContent(action)(data)
        }
    }
}

// ── Users ───────────────────────────────────────────────────────────────────

@Composable
fun AdminUsersScreen(nav: Nav) {
    Screen("Users", onBack = { nav.pop() }) {
        Loader(loader = { adminUsersLoad() }) { data, _ ->
            adminUsersContent(nav)(data)
        }
    }
}

// ── User detail ──────────────────────────────────────────────────────────────

@Composable
fun AdminUserScreen(nav: Nav, id: String) {
    val action = rememberAction()
    // id keys the load so navigating to another user's detail re-loads.
    // Pending "delete account" confirmation.
    val confirmDelete = remember { mutableStateOf(false) }
    Screen("User", onBack = { nav.pop() }) {
        Loader(key = id, loader = { adminUserLoad(id) }) { data, _ ->
            adminUserContent(action, id, nav, confirmDelete)(data)
        }
    }
}

// ── Live games ──────────────────────────────────────────────────────────────

@Composable
fun AdminLiveScreen(nav: Nav, id: String) {
    val action = rememberAction()
    Screen("Live party", onBack = { nav.pop() }) {
        // Poll the live party state every 4s while this screen is open.
        Loader(key = id, intervalMs = 4000L, loader = { adminLiveLoad(id) }) { data, _ ->
            adminLiveContent(action, id)(data)
        }
    }
}

// ── Email all users ────────────────────────────────────────────────────────────
// Sends a subject + message to all users; sending can only start once both are
// filled in and goes through a confirmation step.

@Composable
fun AdminBroadcastScreen(nav: Nav) {
    val subject = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val confirming = remember { mutableStateOf(false) }
    val confirmText = remember { mutableStateOf("") }
    val result = remember { mutableStateOf("") }
    val action = rememberAction()
    // Recomputed on every recomposition from the current field values; whitespace-only text counts
    // as empty, so subject "Hi" with message "  " gives false.
    val ready = subject.value.isNotBlank() && message.value.isNotBlank()

    // Editing the form cancels a pending confirmation and clears the last result.
    fun edited() {
        confirming.value = false
        confirmText.value = ""
        result.value = ""
    }

    Screen("Email all users", onBack = { nav.pop() }) {
        // The loaded value is not used here; the form renders only from the local state above,
        // which Loader's reloads leave untouched.
        Loader(loader = { adminBroadcastLoad() }) { _, _ ->
            adminBroadcastContent(ready, action, subject, confirming, confirmText, result, message, ::edited)
        }
    }
}
