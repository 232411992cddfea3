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
        Loader(intervalMs = 8000L, loader = { loadAdminOverview() }) { data, reload ->
            AdminOverviewContent(nav, action, data, reload, themeId, guestCount, deleting)
        }
    }
}

// ── Themes ──────────────────────────────────────────────────────────────────

@Composable
fun AdminThemesScreen(nav: Nav) {
    val action = rememberAction()
    Screen("Themes", onBack = { nav.pop() }) {
        Loader(loader = { loadAdminThemes() }) { data, reload ->
            AdminThemesContent(action, data, reload)
        }
    }
}

// ── Reviews ─────────────────────────────────────────────────────────────────

@Composable
fun AdminReviewsScreen(nav: Nav) {
    val action = rememberAction()
    Screen("Reviews", onBack = { nav.pop() }) {
        Loader(loader = { loadAdminReviews() }) { data, reload ->
            AdminReviewsContent(action, data, reload)
        }
    }
}

// ── Users ───────────────────────────────────────────────────────────────────

@Composable
fun AdminUsersScreen(nav: Nav) {
    Screen("Users", onBack = { nav.pop() }) {
        Loader(loader = { loadAdminUsers() }) { data, _ ->
            AdminUsersContent(nav, data)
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
        Loader(key = id, loader = { loadAdminUser(id) }) { data, reload ->
            AdminUserScreenContent(action, id, nav, confirmDelete, data, reload)(this)
        }
    }
}

// ── Live games ──────────────────────────────────────────────────────────────

@Composable
fun AdminLiveScreen(nav: Nav, id: String) {
    val action = rememberAction()
    Screen("Live party", onBack = { nav.pop() }) {
        // Poll the live party state every 4s while this screen is open.
        Loader(key = id, intervalMs = 4000L, loader = { fetchAdminLive(id) }) { data, reload ->
            AdminLiveLoaderContent(action, id, data, reload)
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
        // The loaded value gives the audience and history; the form renders from the local state
        // above, which Loader's reloads leave untouched.
        Loader(loader = { loadAdminBroadcast() }) { b, reload ->
            AdminBroadcastScreenContent(b, reload, ready, action, subject, confirming, confirmText, result, message, ::edited)
        }
    }
}
