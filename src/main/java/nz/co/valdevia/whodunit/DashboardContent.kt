/*
 * Draws the user's dashboard into a column from already-loaded Dashboard data: an intro card,
 * navigation buttons, then cards for owned themes and parties. Each button and party card only
 * pushes a Route onto the injected Nav, so this screen makes no network calls of its own.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class DashboardContent(
    private val nav: Nav
) {
    @Composable
    operator fun ColumnScope.invoke(data: Dashboard, reload: () -> Unit) {
        Card(accent = brass) {
            DashboardIntro()
        }
        // Two columns of equal weight split the row in half, so both buttons get the same width
        // with a 10 dp gap.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                PrimaryButton("+ New party", onClick = {
                    nav.push(Route.NewParty)
                })
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                SecondaryButton("Browse themes", onClick = {
                    nav.push(Route.Themes)
                })
            }
        }
        SecondaryButton("Games I'm playing", onClick = {
            nav.push(Route.MyGames)
        })
        SecondaryButton("My account", onClick = {
            nav.push(Route.Account)
        })
        // The admin button appears only when the dashboard data flags the user as admin.
        if (data.isAdmin) {
            SecondaryButton("Admin console", onClick = {
                nav.push(Route.Admin)
            })
        }
        Heading("Owned themes", 20)
        // An empty list shows a hint instead of cards; the loop below then draws nothing.
        if (data.ownedThemes.isEmpty()) {
            Muted("No themes owned yet. Browse the catalog to buy one.")
        }
        for (theme in data.ownedThemes) {
            Card {
                // The child content is itself a scoped invoke operator, so it is called with the
                // card's scope passed as its receiver.
                ThemeCardContent(
                    theme
                )(this)
            }
        }
        Heading("Your parties", 20)
        if (data.parties.isEmpty()) {
            Muted("No parties yet.")
        }
        for (row in data.parties) {
            Card(
                onClick = {
                    nav.push(Route.Party(row.id))
                }
            ) {
                PartyRowCardContent(
                    row
                )(this)
            }
        }
    }
}
