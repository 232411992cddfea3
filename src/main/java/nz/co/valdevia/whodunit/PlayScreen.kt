/*
 * Renders a guest's view of one game, plus the photo and sound helpers it uses. PlayScreen fetches
 * the GameState for the token through Loader and hands it, with a reload callback, to
 * PlayScreenContent. The invitation, sign-in and active-game composables here all read that same
 * GameState. RSVP and accusation changes go out as POSTs under /api/games/{token}, and login
 * creation and reviews go through helper calls; each passes onReload to its action runner.
 * ActiveGame stacks its cards in a fixed order, from the cast and your character, through clues
 * and voting, to the final verdict and review form.
 */
package nz.co.valdevia.whodunit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.net.Uri
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Cap on the data URL's length in characters, including the 23-character "data:image/jpeg;base64,"
 * prefix. Base64 turns every 3 bytes into 4 characters, so this allows a JPEG of roughly 4.87
 * million bytes.
 */
private const val MAX_PHOTO_DATA_URL = 6_500_000

/**
 * Runs on the IO dispatcher because it reads the content URI twice and compresses a bitmap. The
 * first pass only measures the image, and the second decodes it downscaled. Failures surface as
 * ApiException with a user-facing message.
 */
internal suspend fun encodePhoto(context: Context, uri: Uri): String = withContext(Dispatchers.IO) {
    // inJustDecodeBounds fills outWidth and outHeight without allocating pixels. If the stream
    // can't be opened, this pass is skipped and the loop below leaves sample at 1.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    context.contentResolver.openInputStream(uri)?.use { stream ->
        BitmapFactory.decodeStream(stream, null, bounds)
    }
    // Doubles the sample factor until the longest side fits in 1600 px. For example, 4032 px gives
    // 4032 > 1600, so 2; then 2016 > 1600, so 4; then 1008 stops, and the image decodes at about
    // 1008 px.
    var sample = 1
    val longest = maxOf(bounds.outWidth, bounds.outHeight)
    while (longest / sample > 1600) sample *= 2

    // A fresh stream is opened because `use` closed the first one. A null stream or a failed
    // decode both end in the "Couldn't read" error.
    val bitmap = context.contentResolver.openInputStream(uri)?.use { stream ->
        BitmapFactory.decodeStream(stream, null, BitmapFactory.Options().apply { inSampleSize = sample })
    } ?: throw ApiException("Couldn't read that photo.")

    // Always re-encodes as JPEG at quality 80, whatever the source format was, which matches the
    // image/jpeg prefix below.
    val bytes = ByteArrayOutputStream().apply { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, this) }
        .toByteArray()
    // NO_WRAP keeps the Base64 on one line, so the data URL contains no newline characters.
    val dataUrl = "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
    // The limit is checked only after encoding, so an oversized photo is fully processed before it
    // is rejected.
    if (dataUrl.length > MAX_PHOTO_DATA_URL) throw ApiException("Photo is too large — please use a smaller one.")
    dataUrl
}

/**
 * Fire-and-forget playback: runCatching swallows any exception thrown while the player is being
 * set up, so a missing or bad sound never reaches the caller.
 */
internal fun playCue(context: Context, sound: String) {
    runCatching {
        MediaPlayer().apply {
            // The sound name becomes a path, so "bell" becomes /sounds/bell.wav, resolved to a
            // full URL by Api.absoluteUrl.
            setDataSource(Api.absoluteUrl("/sounds/$sound.wav"))
            // prepareAsync returns at once, and playback starts only when preparation finishes.
            setOnPreparedListener { it.start() }
            setOnCompletionListener { it.release() }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and release the player a second time.
            setOnErrorListener { mp, _, _ ->
                mp.release()
                true
            }
            prepareAsync()
        }
    }
}

@Composable
fun PlayScreen(token: String, onBack: () -> Unit, onSetupCheck: () -> Unit = {}, onSignIn: () -> Unit) {
    val context = LocalContext.current
    Screen("Your game", onBack) {
        // remember(token) keeps the same suspend loader across recompositions and replaces it only
        // when the token changes.
        val load = remember(token) { suspend { Api.get<GameState>("/api/games/$token") } }
        Loader(token, 4_000L, load) { state, reload ->
            PlayScreenContent(state, reload, context, token, onSignIn, onSetupCheck)
        }
    }
}

// --- Invitation flow -------------------------------------------------------------

@Composable
internal fun InviteWaiting(
    state: GameState,
    canRespond: Boolean,
    token: String,
    onReload: () -> Unit,
    onSignIn: () -> Unit,
) {
    // The invitation view for a game that hasn't started. It shows the party, the venue if set,
    // RSVP controls when the guest can respond, and then whichever login or sign-in prompts match
    // rsvpStatus, canCreateLogin, hasLogin and childRole.
    Stamp(state.partyName)
    Heading("You're invited, ${state.guestName}.")
    state.venue?.let {
        Card { Body("📍 Where: $it") }
    }
    Muted(
        if (canRespond) {
            "Your character will be revealed here once the host starts the party. Let your host know if you're coming."
        } else {
            "Your character will be revealed here once the host starts " +
                "the party. Check back when the game starts."
        },
    )

    // Guests who can't respond see only the invitation details, with none of the RSVP or login
    // controls below.
    if (!canRespond) return

    // Any status other than "invited" counts as answered, and anything but "accepted" is shown as
    // declined.
    if (state.rsvpStatus != "invited") {
        val answered = if (state.rsvpStatus == "accepted") "✓ You've accepted." else "You've declined."
        Body(answered + " You can change your response below.", color = if (state.rsvpStatus == "accepted") brass else blood)
    }

    // This is remembered without a key, so the saved message seeds the field only on first
    // composition, and later reloads don't overwrite what the guest is typing.
    val message = remember { mutableStateOf(state.rsvpMessage ?: "") }
    val password = remember { mutableStateOf("") }
    // Accepting creates the guest's login, so a password is required first.
    val needsPassword = state.canCreateLogin && state.rsvpStatus != "accepted"

    // One action object serves both Accept and Decline, so its busy flag disables both buttons and
    // their errors share the ErrorText at the bottom of the card.
    val act = rememberAction()
    Card {
        Field(message.value, { message.value = it }, "Message for your host (optional)", singleLine = false, minLines = 3)

        if (needsPassword) {
            Muted("Choose a password to accept — it creates your login.")
            Field(password.value, { password.value = it }, "Password (8+ characters)", secure = true)
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Column(Modifier.weight(1f)) {
                PrimaryButton(
                    "Accept",
                    busy = act.busy,
                    onClick = {
                        if (needsPassword && password.value.length < 8) {
                            // Rejects a short password locally, before any request. The message
                            // appears through ErrorText below.
                            act.error = "Choose a password (8+ characters) to accept — it creates your login."
                        } else {
                            act.run(onReload) {
                                // The body is built as a map so optional keys are left out rather
                                // than sent as null. Accepting with no message and no password
                                // needed sends only status, and the pairs are spread into jsonOf's
                                // varargs.
                                val body = mutableMapOf<String, Any?>("status" to "accepted")
                                if (message.value.isNotBlank()) body["message"] = message.value
                                if (needsPassword) body["password"] = password.value
                                Api.post("/api/games/$token/respond", jsonOf(*body.toList().toTypedArray()))
                            }
                        }
                    },
                )
            }
            Column(Modifier.weight(1f)) {
                SecondaryButton(
                    "Decline",
                    enabled = !act.busy,
                    onClick = {
                        act.run(onReload) {
                            // Decline builds the same kind of body but never includes a password.
                            val body = mutableMapOf<String, Any?>("status" to "declined")
                            if (message.value.isNotBlank()) body["message"] = message.value
                            Api.post("/api/games/$token/respond", jsonOf(*body.toList().toTypedArray()))
                        }
                    },
                )
            }
        }

        ErrorText(act.error)
    }

    // A separate card for guests who have already accepted but can still create a login.
    // needsPassword is false once accepted, so the Accept path above no longer collects a
    // password.
    if (state.rsvpStatus == "accepted" && state.canCreateLogin) {
        // Kept separate from the password field above, with its own action, so its busy state and
        // errors don't mix with the RSVP buttons.
        val newPassword = remember { mutableStateOf("") }
        val create = rememberAction()
        Card {
            Text("Create your login to play", fontWeight = FontWeight.Bold)
            Muted("Choose a password for your invited email address. You'll need to sign in when the game starts to see your character and clues.")
            Field(newPassword.value, { newPassword.value = it }, "Password (8+ characters)", secure = true)
            // The button stays disabled until the password reaches 8 characters, so no error path
            // is needed here.
            PrimaryButton(
                "Create login",
                enabled = newPassword.value.length >= 8,
                busy = create.busy,
                onClick = {
                    create.run(onReload) {
                        // The MutableState itself is passed, not its current value.
                        createInviteAccountFor(token, newPassword)
                    }
                },
            )
            ErrorText(create.error)
        }
    }

    // Prompts account holders to sign in instead of creating a login.
    if (state.rsvpStatus == "accepted" && state.hasLogin) {
        Muted("You already have an account for this email — this invitation uses it, so no new account is needed. Sign in to link it.")
        PrimaryButton("Sign in", onClick = onSignIn)
    }

    // The !hasLogin check means a child role with an existing account gets only the sign-in prompt
    // above, never both.
    if (state.rsvpStatus == "accepted" && state.childRole && !state.hasLogin) {
        Muted("A parent or guardian should sign in using the email address this invitation was sent to.")
        PrimaryButton("Parent / guardian sign in", onClick = onSignIn)
    }
}

@Composable
internal fun SignInToPlay(state: GameState, token: String, onReload: () -> Unit, onSignIn: () -> Unit) {
    // The sign-in gate shown to a guest who can't open their character yet.
    Stamp(state.partyName)
    Heading("Sign in to play, ${state.guestName}.")
    state.venue?.let {
        Card { Body("📍 Where: $it") }
    }

    when {
        // Branch order matters. A child role always gets the guardian prompt, even with a login.
        // Anyone with a login is sent to sign in whatever their RSVP. Only accepted guests reach
        // the create-login branch.
        state.childRole -> {
            Muted("Ask your parent or guardian to sign in using the email address this invitation was sent to.")
            PrimaryButton("Parent / guardian sign in", onClick = onSignIn)
        }

        state.hasLogin -> {
            Muted("Sign in with the account for your invited email address to open your character.")
            PrimaryButton("Sign in to play", onClick = onSignIn)
        }

        state.rsvpStatus != "accepted" ->
            Muted("Only guests who accepted before the game started can play. Contact your host if you think this is a mistake.")

        state.canCreateLogin -> {
            // This state lives inside the when branch, so it is dropped if a reload moves the
            // guest to another branch.
            val newPassword = remember { mutableStateOf("") }
            val create = rememberAction()
            Card {
                Text("Create your login to continue", fontWeight = FontWeight.Bold)
                Muted("Your invited email address will be used for your account.")
                Field(newPassword.value, { newPassword.value = it }, "Password (8+ characters)", secure = true)
                PrimaryButton(
                    "Create login",
                    enabled = newPassword.value.length >= 8,
                    busy = create.busy,
                    onClick = {
                        create.run(onReload) {
                            createInviteAccountFor(token, newPassword)
                        }
                    },
                )
                ErrorText(create.error)
            }
        }

        else -> Muted("Ask your host for help accessing this game.")
    }
}

// --- Active game -----------------------------------------------------------------

@Composable
internal fun ActiveGame(state: GameState, token: String, onReload: () -> Unit) {
    // Wording that varies by mystery type, used for the away, culprit, discovery and verdict lines
    // below.
    val copy = mysteryCopy(state.mysteryType)
    // Safe only because PlayScreenContent handles a null character before calling this.
    val me = state.character!!
    // The cast list starts hidden and toggles with the "who's here?" button.
    val showCast = remember { mutableStateOf(false) }
    // The private backstory starts expanded.
    val showBackstory = remember { mutableStateOf(true) }

    Card(accent = brass) {
        Stamp("The game is on")
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Stamp(state.partyName)
        TextButton(onClick = { showCast.value = !showCast.value }) {
            Text(if (showCast.value) "hide" else "who's here?", color = brass)
        }
    }

    if (showCast.value) {
        Card {
            Stamp("Playing in this game")
            // Characters in play are listed first. The occupation is shown only when not blank,
            // and the player name only when present.
            state.castDirectory
                .filter { it.inPlay }
                .forEach { c ->
                    Column {
                        Text(buildString {
                            append(c.name)
                            if (c.occupation.isNotBlank()) append(" (${c.occupation})")
                            c.playerName?.let { append(" — played by $it") }
                        }, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Muted(c.publicBio)
                    }
                }
            // The second section appears only when at least one listed character is not being
            // played.
            if (state.castDirectory.any { !it.inPlay }) {
                Stamp("Mentioned, not playing")
                state.castDirectory.filter { !it.inPlay }.forEach { c ->
                    Column {
                        Text("${c.name} (${c.occupation})", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Muted(c.publicBio)
                    }
                }
            }
        }
    }

    // A dead character's player keeps the full view, with this notice placed above it.
    if (state.youHaveDied) {
        Card(accent = blood) {
            Heading(copy.awayLine, size = 20)
            Muted("Stay in character — you can still watch and whisper theories, but you're out of the running.")
        }
    }

    // The culprit-only card disappears once the solution is revealed.
    if (state.isMurderer && !state.solutionRevealed) {
        Card(accent = brass) {
            Stamp("For your eyes only")
            Body(copy.accusedLine)
            // With a partner, the culprit learns the accomplice's name; without one, they get the
            // sole-actor line instead.
            Body(state.partnerName?.let { copy.accompliceRevealToCulprit(it) } ?: copy.soleActorLine)
            state.suggestedDiversion?.let { d ->
                Muted("Need a diversion?")
                // The suggested diversion gets a pointing hint only when the clue implicates
                // someone by name.
                val suffix = d.implicatesName?.let { " Bring it up — it points at $it, not you." }.orEmpty()
                Body("“${d.clueContent}”$suffix")
            }
        }
    }

    // If partnerName is missing, the accomplice reveal falls back to "someone at this table".
    if (state.isAccomplice && !state.solutionRevealed) {
        Card(accent = brass) {
            Stamp("For your eyes only")
            Body(copy.accompliceRevealToAccomplice(state.partnerName ?: "someone at this table"))
        }
    }

    Card {
        Heading(me.name)
        Muted(me.occupation)
        Body(me.publicBio)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Stamp("Your private backstory")
            TextButton(onClick = { showBackstory.value = !showBackstory.value }) {
                Text(if (showBackstory.value) "hide" else "show", color = brass)
            }
        }
        if (showBackstory.value) {
            Paragraphs(me.privateBackstory)
        }
        // A missing alibi object hides this section entirely. hasAlibi with no text is treated the
        // same as having no alibi.
        state.myAlibi?.let { alibi ->
            Stamp("Your alibi")
            if (alibi.hasAlibi && alibi.text != null) {
                Body(alibi.text)
                Muted("Your story if anyone asks where you were.")
            } else {
                Body("You have no real alibi. Make one up, and stick to it if anyone asks where you were.")
            }
        }
        if (me.secrets.isNotEmpty()) {
            Stamp("Your secrets")
            me.secrets.forEach { Body("• $it") }
        }
        if (me.relationships.isNotEmpty()) {
            Stamp("Your relationships")
            // A relationship with no character name shows only its description.
            me.relationships.forEach { r -> Body("• ${r.characterName?.let { "$it: " }.orEmpty()}${r.description}") }
        }
    }

    // The victim card appears once there is a victim. How, weapon, location and finder appear only
    // after solutionHowItHappened is set.
    state.victimName?.let { victim ->
        Card(accent = blood) {
            Stamp(copy.discoveryLabel, color = blood)
            Heading(victim, size = 20)
            state.solutionHowItHappened?.let {
                Body(it)
                state.solutionWeapon?.let { Muted("Weapon: $it") }
                state.solutionLocation?.let { Muted("Where: $it") }
                state.bodyFinderName?.let { Muted("Found by: $it") }
            }
        }
    }

    // Shown whenever the list is present, even if it is empty.
    state.foundBodyItems?.let { items ->
        Card(accent = brass) {
            Stamp("For your eyes only")
            Body("You're the one who found the body. A quick search turned up:")
            items.forEach { Body("• $it") }
            Muted("What you tell the others — all of it, some of it, or something else entirely — is up to you.")
        }
    }

    if (state.clues.isNotEmpty()) {
        Stamp("Clues revealed to you")
        state.clues.forEach { clue ->
            Card {
                // The category "opportunity" is labelled Opportunity, and any other non-null
                // category is labelled Means.
                clue.category?.let { Stamp(if (it == "opportunity") "Opportunity" else "Means") }
                Body(clue.content)
            }
        }
    }

    // Elimination voting banner, shown above the accusation.
    state.voting?.let { VotingBanner(it) }

    // Voting progress is shown only in the accusation phase, before the reveal, while the stage is
    // "open" and there is at least one voter. For example, 3 of 5 voters submitted gives "Round 1
    // — 3 of 5 have voted".
    state.voting?.let { voting ->
        if (state.currentPhase?.key == "accusation" && !state.solutionRevealed &&
            voting.stage == "open" && voting.voters.isNotEmpty()
        ) {
            Card {
                val submitted = voting.voters.count { it.submitted }
                Stamp("Round ${voting.round} — $submitted of ${voting.voters.size} have voted")
                voting.voters.forEach { v ->
                    Text((if (v.submitted) "✓ " else "○ ") + v.name, color = if (v.submitted) brass else smoke)
                }
                Muted("Votes stay secret. The host closes voting and tallies when ready.")
            }
        }
    }

    if (state.currentPhase?.key == "accusation" && !state.solutionRevealed) {
        if (state.childRole) {
            Muted("Child roles watch the drama but don't vote.")
        } else if (state.voting?.youCanVote != false) {
            AccusationCard(state, token, onReload)
        }
    }

    // CaseClosed and ReviewCard sit last, below the accusation section.
    if (state.solutionRevealed) CaseClosed(state, copy)

    if (state.canReview) ReviewCard(state, token, onReload)
}

/** Shows who is out or sentenced and, once the sentence is carried out, the verdict. */
@Composable
private fun VotingBanner(voting: GuestVoting) {
    // All wording comes from the voting copy, so elimination games can reword every line.
    val copy = voting.copy
    if (voting.youAreExecuted) {
        Card(accent = blood) {
            Heading(copy.youAreOutHeadline, size = 20)
            Muted(copy.youAreOutBody)
        }
    }

    // If nobody is sentenced, only the "you're out" card, if any, is shown.
    val lead = voting.sentenced ?: return
    // Any stage other than "executed" is treated as a pending sentence that can still be objected
    // to.
    val executed = voting.stage == "executed"
    Card(accent = blood) {
        val stageLabel = if (executed) copy.carriedOutStageLabel else copy.sentenceStageLabel
        // Capitalises only the first character of the copy label.
        val capitalisedStageLabel = stageLabel.replaceFirstChar { it.uppercase() }
        Stamp(capitalisedStageLabel, color = blood)
        // The heading is the character name, then the player name in parentheses if known, then
        // the sentenced phrase.
        Heading("${lead.characterName}${lead.playerName?.let { " ($it)" }.orEmpty()} ${copy.sentencedPhrase}", size = 20)
        Muted("${lead.votes} vote(s) — round ${voting.round} of ${voting.maxRounds}")
        if (!executed) {
            Body(if (voting.youAreSentenced) copy.objectionYou else copy.objectionThem)
        } else {
            voting.executionVerse?.let { Body(it) }
            (voting.executionVerdictText ?: when (voting.executionVerdict) {
                "guilty" -> copy.guiltyVerdict
                "innocent" -> copy.innocentVerdict
                else -> null
            })?.let { Heading(it, size = 18) }
            // The optional note is shown last, after the verdict.
            voting.mermaidNote?.let { Muted(it) }
        }
    }
}

@Composable
private fun AccusationCard(state: GameState, token: String, onReload: () -> Unit) {
    // A non-null voting object switches this card from a single accusation into a round-based
    // vote.
    val voting = state.voting
    // Keyed on the submitted key, so when a reload brings a new submission, the selection resets
    // to it. Otherwise the local choice survives reloads.
    val selected = remember(state.myAccusationCharacterKey) {
        mutableStateOf(state.myAccusationCharacterKey.orEmpty())
    }
    val act = rememberAction()

    Card(accent = brass) {
        Stamp(
            if (voting != null) {
                "Round ${voting.round} of ${voting.maxRounds} — ${voting.copy.roundQuestion}"
            } else {
                "Who did it?"
            },
        )
        state.myAccusationCharacterKey?.let { key ->
            val name = state.castList.firstOrNull { it.key == key }?.name
            Body(
                if (voting != null) {
                    "✓ Vote submitted: $name. You can change it until voting closes."
                } else {
                    "✓ Accusation submitted: $name. You can change it until time's up."
                },
                color = brass,
            )
        }
        // While voting, your own character is left out of the choices.
        val castForVote = if (voting != null) {
            // Your own character is matched by name, not by key.
            state.castList.filter { it.name != state.character?.name }
        } else {
            state.castList
        }
        castForVote.forEach { entry ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { selected.value = entry.key }
                    .padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = selected.value == entry.key, onClick = { selected.value = entry.key })
                Text(entry.name)
            }
        }
        // Tracing the label: with "a" submitted and "a" selected, the label is "Submitted" and the
        // button is disabled. Selecting "b" gives "Update accusation". With nothing submitted and
        // nothing selected, "" ≠ null, so the label reads "Submit accusation", but the button
        // stays disabled because the selection is empty.
        val unchanged = selected.value == state.myAccusationCharacterKey
        val label = if (unchanged && selected.value.isNotEmpty()) {
            "Submitted"
        } else if (state.myAccusationCharacterKey != null) "Update accusation" else "Submit accusation"
        PrimaryButton(
            label,
            enabled = selected.value.isNotEmpty() && !unchanged,
            busy = act.busy,
            onClick = {
                act.run(onReload) {
                    // Sends only the selected character key, and the same endpoint serves both
                    // first submissions and changes.
                    Api.post("/api/games/$token/accuse", jsonOf("characterKey" to selected.value))
                }
            },
        )
        ErrorText(act.error)
    }
}

@Composable
private fun CaseClosed(state: GameState, mysteryCopy: MysteryCopy) {
    Card(accent = brass) {
        // An endgame object marks an elimination game. Otherwise the classic culprit reveal is
        // shown.
        val endgame = state.voting?.endgame
        Stamp(if (endgame != null) "Game over" else "Case closed")
        if (endgame != null) {
            Heading(endgame.headline, size = 20)
            Body(endgame.body)
            if (endgame.shrewdPlayerNames.isNotEmpty()) {
                val voteCopy = state.voting?.copy ?: EliminationCopy()
                Stamp(voteCopy.shrewdLabel)
                Body(
                    "Voted for the ${voteCopy.culpritNoun} in every round: " +
                        "${endgame.shrewdPlayerNames.joinToString(", ")}. Consolation prizes go to them!",
                )
            } else if (endgame.winner == "traitor") {
                val voteCopy = state.voting?.copy ?: EliminationCopy()
                Muted(voteCopy.noShrewdLine)
            }
        } else {
            Heading("${state.murdererName} ${mysteryCopy.didItVerb}", size = 20)
        }
        if (endgame == null) state.accompliceName?.let { Muted("with help from $it") }

        // Elimination games show no personal accusation verdict.
        if (endgame == null) {
            // The Elvis applies only when there is no result, because let returns Body's non-null
            // Unit. No result with a submitted key shows "waiting", and neither shows "didn't
            // submit".
            state.myAccusationResult?.let { r ->
                Body(
                    if (r.wasCorrect) "You got it right!" else "You accused the wrong suspect.",
                    color = if (r.wasCorrect) brass else blood,
                )
            } ?: if (state.myAccusationCharacterKey != null) {
                Muted("Your accusation is in — waiting on the host to score everyone.")
            } else {
                Muted("You didn't submit an accusation.")
            }
        }

        state.murdererMotive?.let {
            Stamp("Motive")
            Paragraphs(it)
        }
        if (state.solutionEvidence.isNotEmpty()) {
            Stamp("The evidence that gave it away")
            state.solutionEvidence.forEach { ev ->
                Body(ev.content)
                // Evidence with no holder was announced to everyone.
                Muted(ev.holderName?.let { "Held by $it" } ?: "Announced to the whole table")
                ev.explanation?.let { Muted(it) }
            }
        }
        if (state.scoreboard.isNotEmpty()) {
            Stamp("Who got it right")
            state.scoreboard.forEach { row -> Row2 { ScoreRow(row) } }
        }
    }
}

@Composable
private fun ReviewCard(state: GameState, token: String, onReload: () -> Unit) {
    // A rating of 0 means no star has been chosen yet, which keeps Submit disabled.
    val rating = remember { mutableStateOf(0) }
    val comment = remember { mutableStateOf("") }
    val photo = remember { mutableStateOf<String?>(null) }
    val act = rememberAction()
    val context = LocalContext.current
    // A cancelled pick gives a null URI and is ignored. The photo work uses the same action object
    // as submitting, so its errors show in the ErrorText below.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let {
            act.run {
                pickReviewPhoto(context, it, photo)
            }
        }
    }

    Card(accent = brass) {
        // Once a review exists, the card shows only the thanks and approval status, and the form
        // is skipped.
        if (state.myReview != null) {
            Heading("Thanks for your review!", size = 18)
            Muted(if (state.myReview.isApproved) "It's now live on the theme page." else "The host will review it before it goes live.")
            return@Card
        }
        Stamp("How was the game?")
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            // Each of the five buttons sets the rating to its own number. ReviewStar receives the
            // shared rating state to draw the star.
            for (n in 1..5) {
                TextButton(onClick = { rating.value = n }) {
                    ReviewStar(n, rating)
                }
            }
        }
        Field(comment.value, { comment.value = it }, "Tell future hosts what made this game fun (optional)", singleLine = false, minLines = 3)
        SecondaryButton(
            if (photo.value == null) "Add a photo (optional)" else "Photo added — change",
            onClick = { picker.launch("image/*") },
        )
        ErrorText(act.error)
        PrimaryButton(
            "Submit review",
            enabled = rating.value > 0,
            busy = act.busy,
            onClick = {
                act.run(onReload) {
                    // Sends the rating, comment and photo states as they stand.
                    submitReview(token, rating, comment, photo)
                }
            },
        )
    }
}
