/*
 * Lists every account as a card; tapping a card pushes that account's AdminUser route.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Every account; a tap opens the user's detail. */
@Composable
fun ColumnScope.AdminUsersContent(nav: Nav, data: AdminUsers) {
    data.users.forEach { u ->
        Card(onClick = { nav.push(Route.AdminUser(u.id)) }) {
            Text(u.name + (if (u.isAdmin) " · admin" else ""), fontWeight = FontWeight.Bold)
            Muted(u.email)
            // lastSeen is left out when blank and otherwise cut to its first ten characters;
            // take(10) keeps a shorter value whole.
            Muted(
                "${u.purchaseCount} purchases · ${u.partyCount} parties" +
                    (if (u.usesAndroid) " · Android" else "") +
                    (if (u.lastSeen.isNotBlank()) " · seen ${u.lastSeen.take(10)}" else ""),
            )
        }
    }
}
