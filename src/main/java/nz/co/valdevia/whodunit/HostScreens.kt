/*
 * Host-side screens for a mystery party: the dashboard, a new-party form, the party page with its
 * host controls, the character-assignment screen, and a few shared pickers and helpers. Each
 * screen wraps its content in Screen and Loader, which hands the loaded data and a reload callback
 * to the content. HostControlsCard reads one PartyDetail and uses its status, current phase and
 * voting state to choose which sections and buttons appear. Server calls go through an Action's
 * run with reload passed in, so the party can be refetched after the call. PartyScreen reloads on
 * a timer, so these controls are rebuilt from fresh data every few seconds.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// ── Small shared bits ─────────────────────────────────────────────────────────

/** A dropdown picker (values are the keys; labels are shown). */
@Composable
fun Picker(
    label: String,
    options: List<Pair<String, String>>,
    selected: String,
    onSelect: (String) -> Unit,
) {
    // The open flag drives the menu and is cleared both on dismiss and after a pick, so the menu
    // closes either way.
    var open by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth()) {
        Muted(label)
        Box {
            OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
                // The button shows the label whose key equals selected; when no key matches, such
                // as before any pick, it falls back to "Select…".
                Text(options.firstOrNull { it.first == selected }?.second ?: "Select…", color = navy)
            }
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                // Each item passes its key, not its visible label, back through onSelect.
                options.forEach { (k, lbl) ->
                    DropdownMenuItem(text = { Text(lbl, color = navy) }, onClick = { onSelect(k); open = false })
                }
            }
        }
    }
}

/**
 * Only "active" gets blood; every other status, known or not, gets brass.
 */
internal fun statusColor(s: String) = when (s) { "active" -> blood; else -> brass }

// ── Dashboard ─────────────────────────────────────────────────────────────────

@Composable
fun DashboardScreen(nav: Nav, onLogout: () -> Unit) = Screen("Your dashboard", actions = {
    TextButton(onClick = onLogout) { Text("Log out") }
}) {
    // DashboardFetch supplies the data, and DashboardContent draws it with the reload callback so
    // the dashboard can refetch itself.
    Loader(loader = DashboardFetch()) { data, reload ->
        with(DashboardContent(nav)) { invoke(data, reload) }
    }
}

// ── Sessions ──────────────────────────────────────────────────────────────────

/** Status values for the picker. */
private val SessionStatuses = listOf(
    "upcoming" to "Upcoming", "published" to "Published",
    "completed" to "Completed", "cancelled" to "Cancelled",
)

/** Labels for the host tiers. */
fun tierLabel(key: String): String = when (key) {
    "small" -> "6–9 players"
    "medium" -> "10–15 players"
    "large" -> "16–25 players"
    else -> key
}

/** The tier a player count falls into, or null when it has no tier. */
fun tierForCount(n: Int): String? = when (n) {
    in 6..9 -> "small"
    in 10..15 -> "medium"
    in 16..25 -> "large"
    else -> null
}

/**
 * The form state is remembered here, outside Loader, so the fields keep what was typed when the
 * themes reload.
 */
@Composable
fun NewPartyScreen(nav: Nav) {
    val themeId = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val venue = remember { mutableStateOf("") }
    val whenText = remember { mutableStateOf("") }
    // The guest list starts with one empty GuestDraft, so the form opens with a single guest row.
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

/**
 * Loads the party by id and keeps polling it, passing each fresh PartyDetail to PartyContent.
 */
@Composable
fun PartyScreen(nav: Nav, id: String) {
    Screen(title = "Party", onBack = { nav.pop() }) {
        // intervalMs of 4000 is 4 seconds between loads.
        Loader(key = id, intervalMs = 4000L, loader = { Api.get<PartyDetail>("/api/party/$id") }) { c, reload -> PartyContent(nav, c, reload) }
    }
}

/**
 * Shows the group-elimination vote in its current stage ("open", "sentenced" or "executed") and
 * lets the host take the next step the server offers; an endgame overrides the round heading and
 * adds its own result text.
 */
@Composable
fun EliminationPanel(v: HostVoting, endpoint: String, action: Action, reload: () -> Unit) {
    Card(accent = blood) {
        val endgame = v.endgame
        // With no endgame the stamp reads, for example, "Voting — round 2 of 3", from round and
        // maxRounds.
        Stamp(endgame?.let { "Game over" } ?: "Voting — round ${v.round} of ${v.maxRounds}", blood)
        if (v.executedNames.isNotEmpty()) {
            Muted(v.copy.outListLabel + ": " + v.executedNames.joinToString(", "))
        }
        v.sentencedName?.let { sent ->
            Heading("$sent${v.sentencedPlayerName?.let { " ($it)" } ?: ""}", size = 20)
        }
        // The voting intro shows only while voting is open and no endgame exists, since after that
        // there is nothing left to vote on.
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
        // The button appears only when the server supplies nextAction; its label falls back to
        // "Next", and it posts that action to endpoint, with reload passed in so the panel can
        // move to its next stage.
        v.nextAction?.let { next ->
            PrimaryButton(v.nextActionLabel ?: "Next", busy = action.busy, onClick = {
                action.run(reload) { eliminationAction(endpoint, next) }
            })
        }
    }
}

/**
 * Builds the host's control card for one party: prep notes, the current phase script, reveals, the
 * elimination panel, accusation progress, the main status button, a broadcast form and deletion.
 */
@Composable
internal fun HostControlsCard(nav: Nav, detail: PartyDetail, reload: () -> Unit) {
    // Picks the wording for this mystery type; the solution card reads its verb.
    val copy = mysteryCopy(detail.mysteryType)
    val action = rememberAction()

    // The host's own message to the whole cast.
    val broadcastAction = rememberAction()
    val broadcastSubject = remember { mutableStateOf("") }
    val broadcastMessage = remember { mutableStateOf("") }

    // The outcome of the last broadcast: the sent tally and who couldn't be reached.
    val broadcastSent = remember { mutableStateOf("") }
    val broadcastFailed = remember { mutableStateOf(listOf<String>()) }
    val currentPhase = detail.phases.firstOrNull { it.key == detail.currentPhaseKey }
    // The terminal control shows once the last phase is the one on stage.
    val lastPhase = detail.phases.lastOrNull()
    // Phases are compared by order, not identity: with orders 1 to 5 and the current phase at
    // order 5, isLast is true. If currentPhaseKey matches no phase, currentPhase is null and
    // isLast stays false.
    val isLast = currentPhase != null && lastPhase != null && currentPhase.order == lastPhase.order
    // The final accusation is running while an active party is on its accusation phase.
    val showEndgame = detail.status == "active" && currentPhase?.key == "accusation"

    Card {
        Row2 {
            Text(
                "HOST CONTROLS", fontFamily = Teko, fontWeight = FontWeight.SemiBold,
                fontSize = 20.sp, color = brass,
            )
            // The pill counts against the total number of phases, for example "Phase 2 of 5", and
            // is hidden when no current phase is found.
            if (currentPhase != null)
                StatusPill("Phase ${currentPhase.order} of ${detail.phases.size}")
        }

        // Host prep notes, only before the party starts and only when there are any.
        detail.voting?.takeIf { (detail.status == "setup" || detail.status == "ready") && it.copy.hostPrepParagraphs.isNotEmpty() }
            ?.let { voting ->
                Card(accent = brass) {
                    Text(
                        "Host prep",
                        fontFamily = Oswald, fontWeight = FontWeight.Bold, letterSpacing = 2.sp,
                        color = ink, fontSize = 14.sp,
                    )
                    // The final prep paragraph is set in semibold; all earlier ones stay regular.
                    voting.copy.hostPrepParagraphs
                        .forEachIndexed { i, p ->
                            Text(
                                p, fontSize = baseSize, color = ink,
                                fontWeight = if (i == voting.copy.hostPrepParagraphs.lastIndex) FontWeight.SemiBold else null,
                            )
                        }
                }
        }

        currentPhase?.let { phase ->
            Card(accent = blood.copy(alpha = 0.4f)) {
                HostScriptSection(phase)
            }
        }

        // The victim reveal, shown only once it names a victim.
        detail.victimReveal?.takeIf { it.victimName != null }?.let { vr -> VictimRevealSection(vr) }

        // The truth, surfaced on the host's own screen so they can run the reveal.
        detail.solutionSummary?.takeIf { it.murdererName != null }?.let { s -> SolutionSummarySection(s, copy) }

        // The group-elimination panel, during the accusation or once an endgame is set.
        detail.voting?.let { voting ->
            if (showEndgame || voting.endgame != null) EliminationPanel(voting, "/api/party/${detail.id}/voting", action, reload)
        }

        // The final accusation, while it's playing — how many of the cast have submitted.
        if (showEndgame) {
            // Submitted entries are counted against the whole progress list, so 3 submissions in a
            // list of 8 give 3 of 8.
            val done = detail.accusationProgress.count { it.submitted }
            Card {
                VotingProgressSection(detail.voting, done, detail.accusationProgress.size, detail)
            }
        }

        ErrorText(action.error)
        // Only "setup", "ready" and "active" get a main button; any other status shows none here.
        when (detail.status) {
            "setup" -> PrimaryButton("Assign characters & send invites") { nav.push(Route.Assign(detail.id)) }
            "ready" -> PrimaryButton("Start the party", true, action.busy) {
                action.run(reload) { StartPartyAction(detail)() }
            }
            "active" -> {
                // The group-elimination panel runs its own workflow — suppress the generic
                // "advance"/"reveal" buttons while it's open or once an endgame is set.
                val endgameHandled = detail.voting != null && (showEndgame || detail.voting.endgame != null)
                // If the accusation phase is also the last phase but the party has no voting data,
                // endgameHandled is false, so the "Reveal solution & score" button still appears.
                if (!endgameHandled) {
                    // Before the last phase the host can only advance; scoring is offered only
                    // once the last phase is on stage.
                    if (!isLast) {
                        PrimaryButton("Advance to next phase", true, action.busy) {
                            action.run(reload) { AdvancePartyAction(detail)() }
                        }
                    } else {
                        PrimaryButton("Reveal solution & score", true, action.busy) {
                            action.run(reload) { ScorePartyAction(detail)() }
                        }
                    }
                }
            }
        }

        // Message the cast; offered on ready parties only.
        if (detail.status == "ready") {
            Card(accent = smoke.copy(alpha = 0.5f)) {
                Text(
                    "BROADCAST TO THE CAST", fontFamily = Oswald, fontWeight = FontWeight.Bold,
                    letterSpacing = 2.sp, color = smoke, fontSize = 13.sp,
                )
                Text(
                    "Reaches every invited player by email. Anyone who has installed the app " +
                        "also gets it as a push.",
                    fontSize = 13.sp,
                )
                ErrorText(broadcastAction.error)
                // The tally reads sent over total, for example "SENT: 5/6" when one of six players
                // was unreached.
                if (broadcastSent.value.isNotEmpty()) {
                    Text("SENT: ${broadcastSent.value}", fontFamily = Oswald, color = ink, fontSize = 13.sp)
                }
                if (broadcastFailed.value.isNotEmpty()) {
                    Text(
                        "COULDN'T REACH: ${broadcastFailed.value.joinToString(", ")}",
                        fontFamily = Oswald, color = blood, fontSize = 13.sp,
                    )
                }
                Field(broadcastSubject.value, { broadcastSubject.value = it }, "Subject")
                Column {
                    Text(
                        "MESSAGE", fontFamily = Oswald, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                        letterSpacing = 1.sp, color = ink,
                    )
                    TextField(
                        value = broadcastMessage.value,
                        onValueChange = { broadcastMessage.value = it },
                        singleLine = false,
                        minLines = 3,
                        textStyle = LocalTextStyle.current.copy(color = ink),
                        modifier = Modifier.fillMaxWidth(),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = paper, unfocusedContainerColor = paper,
                        ),
                    )
                }
                PrimaryButton("Send ▶ to the cast", true, broadcastAction.busy) {
                    broadcastAction.run(reload) {
                        // The result carries sent, total, failed and the names of unreached
                        // players, and all of these are written into the remembered state shown
                        // above the form.
                        Api.broadcast(detail.id, broadcastSubject.value, broadcastMessage.value).also { result ->
                            // Keep the form while anyone is still unreached, so it can be resent.
                            broadcastSent.value = "${result.sent}/${result.total}"
                            broadcastFailed.value = result.unreachedNames
                            if (result.failed == 0) {
                                broadcastSubject.value = ""
                                broadcastMessage.value = ""
                            }
                        }
                    }
                }
            }
        }

        // Delete the whole party, behind a confirmation dialog.
        if (detail.canDelete) {
            // This state is remembered only inside the canDelete branch, so it is dropped whenever
            // canDelete turns false.
            val showDialog = remember { mutableStateOf(false) }
            val deleteAction = rememberAction()
            ErrorText(deleteAction.error)
            TextButton(onClick = { showDialog.value = true }, enabled = !deleteAction.busy) {
                Text(
                    "DELETE PARTY",
                    fontFamily = Oswald, fontWeight = FontWeight.Bold, letterSpacing = 1.sp, color = blood,
                )
            }
            // The dialog's warning depends on status: parties in setup or ready get the invite
            // wording, and any other status gets the characters-and-scores wording.
            if (showDialog.value) {
                AlertDialog(
                    onDismissRequest = { showDialog.value = false },
                    title = { Text("Delete this party forever?", fontFamily = Teko, fontWeight = FontWeight.SemiBold, fontSize = 22.sp, color = ink) },
                    text = {
                        Text(
                            if (!(detail.status == "setup" || detail.status == "ready"))
                                "It, its characters and their scores will be gone. Players won't get their points back."
                            else
                                "It and everyone's invites will be gone, and invitedHosts won't be kept for this party."
                        )
                    },
                    confirmButton = {
                        TextButton(enabled = !deleteAction.busy, onClick = {
                            showDialog.value = false
                            deleteAction.run({}) {
                                // The reload passed to run is a no-op because the party is being
                                // removed; navigation comes after this call in the same block, so
                                // it only happens once the call has returned.
                                Api.deletePartyCompletely(detail.id)
                                nav.reset(Route.Dashboard) // the party is gone — back to the dashboard
                            }
                        }) { Text("DELETE", fontFamily = Oswald, fontWeight = FontWeight.Bold, color = blood) }
                    },
                    dismissButton = {
                        TextButton(onClick = { showDialog.value = false }) {
                            Text("KEEP IT", fontFamily = Oswald, fontWeight = FontWeight.Bold, color = ink)
                        }
                    },
                )
            }
        }
    }
}

// Sends a phone test to one guest, or to every guest when guestId is null.
internal fun sendSetupCheck(
    action: Action,
    reload: () -> Unit,
    checkNotice: MutableState<Pair<String, String>?>,
    checkTarget: MutableState<String?>,
    p: PartyDetail,
    guestId: String?,
) {
    // "all" keys the whole-party check, so the target and notice match the button that started
    // them.
    val id = guestId ?: "all"
    // The previous notice is cleared first, so an old message never shows beside a new run.
    checkNotice.value = null
    // The target is set before the request starts, so the started button can be matched to its
    // check while the request is running.
    checkTarget.value = id
    action.run(reload) {
        val response = Api.post(
            "/api/party/${p.id}/setup-check",
            if (guestId != null) jsonOf("guestId" to guestId) else jsonOf(),
        )
        // A missing or non-numeric "sent" counts as 0. A count of 3 gives "Phone test sent to 3
        // addresses.", while 0 or 1 gives the plain "Phone test sent.".
        val sent = response["sent"]?.toString()?.toIntOrNull() ?: 0
        checkNotice.value =
            id to if (sent > 1) "Phone test sent to $sent addresses." else "Phone test sent."
    }
}

/**
 * Lists each guest's result under the culprit line, built from the party's solution summary.
 */
@Composable
internal fun ResultsSection(p: PartyDetail) {
    val copy = mysteryCopy(p.mysteryType)
    // With no solution summary the section draws nothing at all, not even its heading.
    val s = p.solutionSummary ?: return
    Heading("Results", 20)
    // With an accomplice the line reads as the culprit label, the murderer, then " — with help
    // from" and the accomplice's name; without one it ends after the murderer's name.
    Body("${copy.culpritWasLabel} ${s.murdererName}${s.accompliceName?.let { " \u2014 with help from $it" } ?: ""}.")
    for (r in p.results) {
        Row2 {
            Text(r.guestName)
            // Correct guesses are coloured brass and incorrect ones smoke.
            Text(if (r.wasCorrect) "Correct" else "Incorrect", color = if (r.wasCorrect) brass else smoke)
        }
    }
}

/**
 * The assignment screen for one party, with the back action popping the navigation stack.
 */
@Composable
fun AssignScreen(nav: Nav, id: String) {
    Screen("Assign characters", { nav.pop() }) {
        // The fetch and the content are both built from the party id and get their data and reload
        // through Loader.
        Loader(id, loader = { AssignScreenFetch(id)() }) { data, reload ->
            AssignLoaderContent(id, nav)(this, data, reload)
        }
    }
}
