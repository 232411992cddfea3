package nz.co.valdevia.whodunit

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so input missing either still decodes.
 */
@Serializable
data class ScoreRow(
    val guestName: String = "",
    val wasCorrect: Boolean = false,
)

/** One scoreboard line: the guest's name, then whether their accusation was right. */
@Composable
fun ScoreRow(row: ScoreRow) {
    Text(row.guestName)
    Text(if (row.wasCorrect) "Correct" else "Incorrect", color = if (row.wasCorrect) brass else smoke)
}
