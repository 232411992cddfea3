/*
 * Renders the admin live view of one party as a header, a row of controls that depends on status,
 * and one card per guest. The Start, Advance, Score, vote and sound controls each call action.run
 * with reload, so every press sends a request and then refreshes the AdminLive snapshot this
 * composable draws from. Staff can also cast accusation votes for fake guests.
 */
package nz.co.valdevia.whodunit

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun AdminLiveLoaderContent(
    action: Action,
    id: String,
    live: AdminLive,
    reload: () -> Unit,
) {
    Heading(live.party.name, size = 24)
    Stamp(
        "${live.party.status} · ${live.party.currentPhaseKey ?: "not started"}",
        color = if (live.party.status == "active") blood else brass,
    )
    ErrorText(action.error)
    // Only "ready", "setup" and "active" get controls here; any other status shows none.
    when (live.party.status) {
        "ready", "setup" -> PrimaryButton(label = "Start", busy = action.busy, onClick = { action.run(reload) { startParty(id) } })
        "active" -> {
            val voting = live.voting
            // The elimination panel replaces the phase buttons during the accusation phase, and
            // also later whenever voting reports an endgame.
            if (voting != null && (live.party.currentPhaseKey == "accusation" || voting.endgame != null)) {
                EliminationPanel(
                    v = voting,
                    endpoint = "/api/admin/party/$id/voting",
                    action = action,
                    reload = reload,
                )
            } else {
                PrimaryButton(label = "Advance phase", busy = action.busy, onClick = { action.run(reload) { advanceParty(id) } })
                SecondaryButton(label = "Score & reveal", onClick = { action.run(reload) { scoreParty(id) } })
            }
        }
    }
    for (guest in live.guests) {
        val state = guest.state
        Card {
            Text(guest.guestName + (if (guest.isFake) " (fake)" else ""), fontWeight = FontWeight.Bold)
            if (state == null) {
                Muted("No state")
            } else {
                Muted((state.character?.name ?: "No character") + (if (state.isMurderer) " · CULPRIT" else "") + (if (state.isAccomplice) " · accomplice" else "") + (if (state.isVictim) " · victim" else ""))
                Muted("${state.clues.size} clues · accusation: ${state.myAccusationCharacterKey ?: "none"}")
                // Staff may vote on behalf of a fake guest while the accusation phase is open
                val showVoteAs = guest.isFake &&
                    live.party.status == "active" && live.party.currentPhaseKey == "accusation" && !state.solutionRevealed &&
                    !state.childRole && state.voting?.youAreExecuted != true &&
                    state.voting?.youCanVote != false
                // A missing voting block does not hide the picker, because only an explicit false
                // for youCanVote or true for youAreExecuted blocks it.
                if (showVoteAs) {
                    val selfName = state.character?.name
                    val executed = state.voting?.executedNames ?: emptyList()
                    // The choices leave out the guest's own character and every executed
                    // character, compared by name; the label switches to "Change vote" once an
                    // accusation exists.
                    Picker(label = if (state.myAccusationCharacterKey != null) "Change vote" else "Vote as this guest",
                        options = state.castList.filter { it.name != selfName && !executed.contains(it.name) }
                            .map { it.key to it.name },
                        selected = state.myAccusationCharacterKey ?: "",
                        onSelect = { key -> action.run(reload) { voteGuest(id, guest, key) } })
                }
                Row2 {
                    TextButton(onClick = { action.run(reload) { playSound(id, guest) } }, content = { Text("React") })
                    TextButton(onClick = {
                        action.run(reload) {
                            // The sting posts directly with a fixed sound name, while React goes
                            // through playSound.
                            Api.post("/api/admin/party/$id/play-sound", jsonOf("guestId" to guest.guestId, "sound" to "death-march"))
                        }
                    }, content = { Text("Send a sting") })
                }
            }
        }
    }
}
