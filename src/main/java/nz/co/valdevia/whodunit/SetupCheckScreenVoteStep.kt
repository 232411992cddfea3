/*
 * Renders the practice vote step from two caller-owned states: vote holds the chosen name and
 * voteCast switches the step to its confirmation note.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Vote step: a practice ballot that stays on this phone; once cast it flips to a confirmation note.
@Composable
fun ColumnScope.SetupCheckScreenVoteStep(voteCast: MutableState<Boolean>, vote: MutableState<String>) {
    if (voteCast.value) {
        Muted("Practice vote for ${vote.value} recorded on this phone only. It isn't counted.")
    } else {
        // The row and its radio button both write the same name, so tapping either one selects
        // that suspect. The button shows as selected when its name equals vote.value.
        PRACTICE_SUSPECTS.forEach { name ->
            Row(
                Modifier.clickable { vote.value = name },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = vote.value == name, onClick = { vote.value = name })
                Text(name)
            }
        }
        // This button is enabled only when vote is non-empty, and tapping any suspect makes it so.
        SecondaryButton("Cast practice vote", enabled = vote.value.isNotEmpty()) { voteCast.value = true }
    }
}
