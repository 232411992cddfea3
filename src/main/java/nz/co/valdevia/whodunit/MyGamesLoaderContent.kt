/*
 * Renders the game list as clickable cards under an account button, adding a phone-test link
 * beneath ready games; every action only pushes a route onto nav.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.MyGamesLoaderContent(nav: Nav, data: MyGames, load: () -> Unit) {
    Heading("Who are you playing?")
    SecondaryButton("My account") { nav.push(Route.Account) }
    // With no games only this notice shows, and the loop below draws nothing.
    if (data.games.isEmpty()) Muted("There's no game waiting for you right now.")
    for (g in data.games) {
        // Each card opens play for that game's invite token, and GameCardBody supplies its
        // contents.
        Card(onClick = { nav.push(Route.Play(g.inviteToken)) }) { with(GameCardBody(g)) { Content() } }
        // The link needs both setup checks allowed and partyStatus exactly "ready"; its label
        // switches once setupCheckedAt is set.
        if (g.canSetupCheck && g.partyStatus == "ready") {
            Text(
                text = if (g.setupCheckedAt != null) "✓ Phone tested · test again" else "📱 Test my phone",
                color = brass, fontSize = 14.sp,
                modifier = Modifier
                    .clickable { nav.push(Route.SetupCheck(g.inviteToken)) }
                    .padding(vertical = 2.dp),
            )
        }
    }
}
