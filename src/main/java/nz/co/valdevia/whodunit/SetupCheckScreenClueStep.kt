/*
 * Renders the clue-read practice step, and the caller's clueRead state is the only thing it
 * changes, set to true by a tap on Got it.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Clue-read step: shows a sample clue and a "Got it" action until it has been acknowledged.
@Composable
fun ColumnScope.SetupCheckScreenClueStep(clueRead: MutableState<Boolean>) {
    Body("A muddy footprint by the practice door. (Real clues appear here as the game goes on.)")
    // After the first tap, clueRead becomes true and this step recomposes without the action.
    // Nothing here sets it back to false, so the action stays hidden while the caller keeps that
    // state.
    if (!clueRead.value) {
        Text(
            "Got it",
            modifier = Modifier
                .clickable { clueRead.value = true }
                .padding(vertical = 4.dp),
            color = brass,
        )
    }
}
