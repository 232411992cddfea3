/*
 * Shows the host a card with the victim reveal: the victim's name in bold, then whichever of
 * cause, weapon, location and finder are present.
 */
package nz.co.valdevia.whodunit

import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun VictimRevealSection(reveal: VictimReveal) {
    Card {
        Stamp("Victim reveal details \u2014 read aloud if not using the app")
        // victimName is asserted non-null with !!, while each following field is optional and its
        // line is skipped when null.
        Text(reveal.victimName!!, fontWeight = FontWeight.Bold)
        reveal.howItHappened?.let { Body(it) }
        reveal.weapon?.let { Muted("Weapon: $it") }
        reveal.location?.let { Muted("Where: $it") }
        reveal.bodyFinderName?.let {
            Muted("Found by: $it \u2014 what they tell the others (if anything) is up to them, not you.")
        }
    }
}
