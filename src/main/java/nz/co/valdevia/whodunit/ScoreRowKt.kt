package nz.co.valdevia.whodunit

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** One scoreboard line: the guest's name, then whether their accusation was right. */
@Composable
fun ScoreRow(row: ScoreRow) {
    Text(row.guestName)
    Text(if (row.wasCorrect) "Correct" else "Incorrect", color = if (row.wasCorrect) brass else smoke)
}
