/*
 * Renders one guest's row: the bold name taking the spare width, followed by a colored stamp
 * showing their RSVP status.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

class GuestNameStatus(
    private val g: HostGuest
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = g.name,
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.Bold
        )
        val status = g.rsvpStatus
        // Accepted uses brass, declined uses blood, and any other status string falls back to
        // smoke.
        Stamp(
            status,
            if (status == "accepted") {
                brass
            } else {
                if (status == "declined") blood else smoke
            }
        )
    }
}
