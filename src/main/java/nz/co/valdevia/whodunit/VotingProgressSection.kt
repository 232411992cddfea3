/*
 * Shows the host a submission headline and one line per player, ticked in brass once that player
 * has submitted.
 */
package nz.co.valdevia.whodunit

import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun VotingProgressSection(voting: HostVoting?, submitted: Int, total: Int, party: PartyDetail) {
    Card {
        // Votes while voting is open, accusations otherwise.
        val noun = if (voting != null) "Votes" else "Accusations"
        // The all-submitted headline needs total > 0; with voting null and 0 of 0 it reads
        // "Accusations: 0 of 0 submitted".
        Stamp(
            if (submitted == total && total > 0) "All ${noun.lowercase()} submitted!"
            else "$noun: $submitted of $total submitted"
        )
        // Rows come from party.accusationProgress, not from the submitted and total counts.
        for (row in party.accusationProgress) {
            Text(
                (if (row.submitted) "\u2713 " else "\u25cb ") + row.name,
                color = if (row.submitted) brass else smoke,
            )
        }
    }
}
