/*
 * Renders a sample character card in the caller's column. The backstory stays hidden behind a
 * tappable prompt until the caller-owned revealed state becomes true. The body text then replaces
 * the prompt, and nothing here sets it back to false.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Body of the practice step: a sample character whose backstory is revealed on tap. */
internal class SetupCheckPracticeContent(private val revealed: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Stamp("Practice character")
        Text("Practice Pat", fontWeight = FontWeight.Bold)
        Muted("Retired butler (not a real character)")
        if (revealed.value) {
            Body("Your private backstory appears here on the night. Keep it to yourself and never show anyone your screen.")
        } else {
            // clickable comes before padding, so the tap area includes the vertical padding.
            Text(
                "Tap to reveal your secret backstory",
                modifier = Modifier.clickable { revealed.value = true }.padding(vertical = 4.dp),
                color = brass
            )
        }
    }
}
