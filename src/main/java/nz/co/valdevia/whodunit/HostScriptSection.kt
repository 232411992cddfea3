package nz.co.valdevia.whodunit

import androidx.compose.material3.Card
import androidx.compose.runtime.Composable

// Private host script for the current phase.
@Composable
fun HostScriptSection(phase: HostPhase) {
    // Shown only to the host; the stamp says not to read it aloud.
    Card {
        Stamp("Host script \u2014 read privately, not aloud")
        Paragraphs(phase.hostScript)
    }
}
