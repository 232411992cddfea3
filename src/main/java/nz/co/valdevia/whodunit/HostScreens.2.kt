package nz.co.valdevia.whodunit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

@Composable
fun NewPartyScreen(nav: Nav) {
    val themeId = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val venue = remember { mutableStateOf("") }
    val whenText = remember { mutableStateOf("") }
    // Guests start with one blank draft, not an empty list, so the form opens with a row to fill.
    val guests = remember { mutableStateListOf(GuestDraft()) }
    val hostPlaying = remember { mutableStateOf(false) }
    val hostCharacterId = remember { mutableStateOf("") }
    val action = rememberAction()

    Screen(title = "New party", onBack = { nav.pop() }) {
        // The loaded themes fill the pickers; the form itself lives in the state above.
        Loader(loader = { loadOwnedThemes() }) { data, reload ->
            NewPartyScreenContent(guests, action, nav, themeId, hostCharacterId, hostPlaying, name, venue, whenText).content(this, data, reload)
        }
    }
}

@Composable
fun PartyScreen(nav: Nav, id: String) {
    Screen(title = "Party", onBack = { nav.pop() }) {
        // intervalMs of 4000 is 4 seconds between loads.
        Loader(key = id, intervalMs = 4000L, loader = { Api.get<PartyDetail>("/api/party/$id") }) { c, reload -> PartyContent(nav, c, reload) }
    }
}

@Composable
fun EliminationPanel(v: HostVoting, endpoint: String, action: Action, reload: () -> Unit) {
    Card(accent = Blood) {
        val endgame = v.endgame
        // Once endgame is set, the stamp reads "Game over" whatever the round.
        Stamp(endgame?.let { "Game over" } ?: "Voting — round ${v.round} of ${v.maxRounds}", Blood)
        if (v.executedNames.isNotEmpty()) {
            Muted(v.copy.outListLabel + ": " + v.executedNames.joinToString(", "))
        }
        v.sentencedName?.let { sent ->
            Heading("$sent${v.sentencedPlayerName?.let { " ($it)" } ?: ""}", size = 20)
        }
        // The voting hint stays hidden once an endgame exists, even while stage is still "open".
        if (v.stage == "open" && endgame == null) {
            Muted(
                v.copy.hostVotingIntro +
                    " Players can change their vote until you close voting. Tally when you're ready (a tie is decided at random).",
            )
        }
        if (v.stage == "sentenced") {
            Body(v.copy.hostSentencedNote)
        }
        if (v.stage == "executed") {
            v.executionVerse?.let { Body(it) }
            v.mermaidNote?.let { Muted(it) }
            v.executionVerdictText?.let { Body(it) }
        }
        if (endgame != null) {
            Heading(endgame.headline, size = 18)
            Body(endgame.body)
            if (endgame.shrewdPlayerNames.isNotEmpty()) {
                Body(v.copy.shrewdLabel + ": " + endgame.shrewdPlayerNames.joinToString(", "))
            }
        }
        // Shown only when nextAction is set; the button posts that action as given to endpoint,
        // then reloads.
        v.nextAction?.let { next ->
            PrimaryButton(v.nextActionLabel ?: "Next", busy = action.busy, onClick = {
                action.run(reload) { eliminationAction(endpoint, next) }
            })
        }
    }
}
