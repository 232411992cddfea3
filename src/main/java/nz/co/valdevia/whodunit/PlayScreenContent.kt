/*
 * Shows the player's play screen for the current GameState and plays its sound cues. An effect
 * keyed on the cue's seq runs once per new seq, and lastSeq, kept across recompositions, separates
 * the first cue seen from later ones. The content is the first matching branch: invite waiting
 * during setup or ready, then sign-in, then a not-in-game notice, else the active game.
 */
package nz.co.valdevia.whodunit

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

@Composable
fun ColumnScope.PlayScreenContent(
    state: GameState,
    reload: () -> Unit,
    context: Context,
    token: String,
    onSignIn: () -> Unit,
    onSetupCheck: () -> Unit,
) {
    // Plays the current sound cue, re-run whenever the cue's seq changes.
    val lastSeq = remember { mutableStateOf<Int?>(null) }
    val soundCue = state.soundCue
    LaunchedEffect(soundCue?.seq) {
        val cue = soundCue ?: return@LaunchedEffect
        val prev = lastSeq.value
        lastSeq.value = cue.seq
        // Only cues after the first one seen play their sfx, so a cue already present when the
        // screen opens isn't replayed.
        if (prev != null) {
            when (cue.sfx) {
                "deeper" -> Sfx.deeper()
                "death" -> Sfx.death(context)
            }
        }
        // Position 0 plays the bugle; any other position plays three tones 300 ms apart.
        if (cue.pos == 0) Sfx.bugle(context)
        else {
            Sfx.tone(); delay(300); Sfx.tone(); delay(300); Sfx.tone()
        }
    }

    when {
        state.partyStatus == "setup" -> InviteWaiting(state, canRespond = false, token, reload, onSignIn)
        state.partyStatus == "ready" -> {
            InviteWaiting(state, canRespond = true, token, reload, onSignIn)
            // Guests who declined don't get the phone test.
            if (state.rsvpStatus != "declined") {
                SecondaryButton("📱 Test my phone before the party", onClick = onSetupCheck)
            }
        }
        state.loginRequired -> SignInToPlay(state, token, reload, onSignIn)
        state.character == null -> {
            Stamp(state.partyName)
            Heading("You're not in this game")
            Muted("The party started without you — invites that were never accepted don't get a character. Reach out to your host if that doesn't sound right.")
        }
        else -> ActiveGame(state, token, reload)
    }
}
