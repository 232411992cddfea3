package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily

/**
 * The text content of a game card: the guest name, then the party name, its status and, once the
 * party is past "ready", the character name if there is one.
 */
class GameCardBody(private val game: MyGame) {
    @Composable
    fun ColumnScope.Content() {
        Text(game.guestName, fontFamily = FontFamily.Serif)
        // Any other status, including ready, shows "Not started yet".
        val status = when (game.partyStatus) {
            "active" -> "In progress"
            "completed" -> "Completed — review the game"
            else -> "Not started yet"
        }
        // The character suffix is left off for ready and for a null name, giving "party · In
        // progress" instead of "party · In progress · character".
        val statusLine = game.partyName + " · " + status +
            if (game.partyStatus != "ready" && game.characterName != null) " · ${game.characterName}" else ""
        Muted(statusLine)
    }
}
