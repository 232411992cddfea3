/*
 * Shows the host a card with the mystery's answer: the murderer, any accomplice and motive, then
 * each evidence item with who held it and its optional explanation.
 */
package nz.co.valdevia.whodunit

import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun SolutionSummarySection(summary: SolutionSummary, copy: MysteryCopy) {
    Card {
        Stamp("Solution summary \u2014 read aloud if not using the app")
        Text("${summary.murdererName} ${copy.didItVerb}", fontWeight = FontWeight.Bold)
        // The accomplice and motive parts are skipped entirely when null.
        summary.accompliceName?.let { Muted("with help from $it") }
        summary.murdererMotive?.let {
            Stamp("Motive")
            Paragraphs(it)
        }
        // Each evidence item gets its content, a holder line and, when present, an explanation
        // line.
        for (evidence in summary.evidence) {
            Body(evidence.content)
            // Evidence without a holder was announced to everyone.
            Muted(evidence.holderName?.let { "Held by $it" } ?: "Announced to the whole table")
            val explanation = evidence.explanation
            if (explanation != null) {
                Muted(explanation)
            }
        }
    }
}
