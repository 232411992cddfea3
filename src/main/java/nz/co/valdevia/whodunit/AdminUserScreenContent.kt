/*
 * Renders one user's admin detail page into the ColumnScope given to invoke. Edit and picker state
 * is remembered inside invoke, keyed on the user's id. The confirm-delete flag is passed in from
 * outside. Each server change goes through the shared action: the save, grant and purchase paths
 * pass reload, and the delete path pops the screen instead. The companion's helpers only read and
 * write the grant pickers' state holders.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * One user's detail: edit name and email, reset link, sounds, grant a tier, purchases, parties,
 * and deleting the account behind [confirmDelete].
 */
class AdminUserScreenContent(
    private val action: Action,
    private val id: String,
    private val nav: Nav,
    private val confirmDelete: MutableState<Boolean>,
    private val u: AdminUserDetail,
    private val reload: () -> Unit,
) {
    /**
     * Invoked with the caller's column scope, so an instance is called like a composable lambda.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Remembered per user, so a reload keeps typed edits and the grant pickers' choices.
        val name = remember(u.id) { mutableStateOf(u.name) }
        val email = remember(u.id) { mutableStateOf(u.email) }
        // Blank means no theme is picked yet; grantThemeValue returns it unchanged.
        val grantTheme = remember(u.id) { mutableStateOf("") }
        val grantTier = remember(u.id) { mutableStateOf("small") }
        // Set only after resetAdminUserLink returns inside action.run, so a request that throws
        // never shows the notice.
        val linkSent = remember(u.id) { mutableStateOf(false) }

        Heading(u.name, size = 24)
        Muted(u.email + (if (u.isAdmin) " · admin" else ""))
        ErrorText(action.error)
        Card {
            Field(name.value, { name.value = it }, "Name")
            Field(email.value, { email.value = it }, "Email", email = true)
            // Hands saveAdminUser the name and email state holders themselves, not their current
            // strings.
            PrimaryButton("Save", busy = action.busy) { action.run(reload) { saveAdminUser(id, name, email) } }
        }
        Row2 {
            TextButton(onClick = { action.run { resetAdminUserLink(id); linkSent.value = true } }) { Text("Reset link") }
            AdminUserButtons(action, id)
        }
        // Because linkSent is remembered per user id, the notice stays up through reloads of the
        // same user.
        if (linkSent.value) Muted("A new sign-in link was sent.")

        Card { AdminGrantCardContent(u, action, reload, id, grantTheme, grantTier)(this) }

        Heading("Purchases", 20)
        if (u.purchases.isEmpty()) Muted("None.")
        u.purchases.forEach { p -> Card { AdminUserCardContent(action, reload, id, p)(this) } }

        Heading("Parties", 20)
        if (u.parties.isEmpty()) Muted("None.")
        u.parties.forEach { p ->
            Card(onClick = { nav.push(Route.AdminLiveParty(p.id)) }) { AdminPartyLabelContent(p)(this) }
        }

        // Neither the signed-in admin nor the last admin can be deleted.
        SecondaryButton("Delete account", enabled = !u.isSelf && !u.isLastAdmin) { confirmDelete.value = true }
        // The Delete account button sets this flag, and every way of closing the dialog clears it
        // before anything is sent.
        if (confirmDelete.value) {
            AlertDialog(
                onDismissRequest = { confirmDelete.value = false },
                confirmButton = {
                    TextButton(onClick = {
                        confirmDelete.value = false
                        action.run {
                            // nav.pop runs only after the DELETE returns, so a delete that throws
                            // leaves this page open.
                            Api.delete("/api/admin/users/$id")
                            nav.pop()
                        }
                    }) { Text("Delete", color = blood) }
                },
                dismissButton = { TextButton(onClick = { confirmDelete.value = false }) { Text("Cancel") } },
                title = { Text("Delete ${u.email}?") },
                text = { Text("The account, its purchases and its parties are removed for good.") },
            )
        }
    }

    /**
     * Plain getters and setters over the grant pickers' states, taking the state holder as an
     * argument.
     */
    companion object {
        /** The theme picked for a grant; blank until one is picked. */
        fun grantThemeValue(grantTheme: MutableState<String>): String = grantTheme.value

        fun setGrantTheme(grantTheme: MutableState<String>, id: String) {
            grantTheme.value = id
        }

        /** The tier key picked for a grant ("small" until another is picked). */
        fun grantTierValue(grantTier: MutableState<String>): String = grantTier.value

        fun setGrantTier(grantTier: MutableState<String>, tier: String) {
            grantTier.value = tier
        }
    }
}
