/*
 * Renders the admin overview inside a column: buttons to the admin sub-screens, a form that
 * creates a solo test party, one tappable card per party, and a delete confirmation dialog. The
 * form and dialog values live in MutableState holders passed in by the caller, so they outlive
 * each recomposition of this function. Setting deleting to a party opens the dialog, and setting
 * it back to null closes it.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ColumnScope.AdminOverviewContent(
    nav: Nav,
    action: Action,
    overview: AdminOverview,
    reload: () -> Unit,
    themeId: MutableState<String>,
    guestCount: MutableState<String>,
    deleting: MutableState<AdminParty?>,
) {
    SecondaryButton("Themes (${overview.themes.size})", onClick = { nav.push(Route.AdminThemes) })
    SecondaryButton("Reviews — ${overview.pendingReviewCount} pending", onClick = { nav.push(Route.AdminReviews) })
    SecondaryButton("Users", onClick = { nav.push(Route.AdminUsers) })
    SecondaryButton("Email all users", onClick = { nav.push(Route.AdminBroadcast) })

    Heading("Solo test party", 20)
    Muted("Creates a sandbox party with fake guests.")
    Picker("Theme", overview.themes.map { it.id to it.title }, themeId.value) { themeId.value = it }
    // Non-digit characters are dropped as they are typed, so entering "1a2" leaves "12". An empty
    // field keeps the create button below disabled.
    Field(guestCount.value, { guestCount.value = it.filter { c -> c.isDigit() } }, "Guest count")
    ErrorText(action.error)
    PrimaryButton(
        "Create test party",
        enabled = themeId.value.isNotBlank() && guestCount.value.isNotBlank(),
        busy = action.busy,
        onClick = { action.run(reload) { adminCreateTestParty(nav, themeId.value, guestCount.value) } },
    )

    Heading("All parties", 20)
    overview.parties.forEach { party ->
        Card(onClick = { nav.push(Route.AdminLiveParty(party.id)) }) {
            // Delete only stores this party in deleting, which opens the dialog below.
            AdminPartyCard(party, onDelete = { deleting.value = party })
        }
    }

    // The dialog shows only while a party is waiting to be deleted. Dismissing it resets deleting
    // to null.
    deleting.value?.let { party ->
        AlertDialog(
            onDismissRequest = { deleting.value = null },
            confirmButton = { AdminDeleteConfirmButton(action, reload, party, deleting) },
            dismissButton = { AdminDeleteDismissButton(deleting) },
            title = { AdminDeletePartyTitle(party) },
            text = { AdminDeletePartyText() },
        )
    }
}
