/*
 * Shows a "Test my phone" checklist that re-polls the server's setup-check data for a game token
 * every 4 seconds. All progress for the sound test, practice card, clue and vote is held in
 * Compose state in SetupCheckScreen, and these same state holders are passed to SetupCheckContent
 * so that each poll's results land in one place. playTestSound, mediaVolumeIsZero and CheckStep
 * are helpers for that checklist: they play a remote sound, check the media volume and draw one
 * numbered step card.
 */
package nz.co.valdevia.whodunit

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight

internal const val LIVE_UPDATES_NEEDED = 3

// Dummy suspects for the practice vote, not the game's real roster.
internal val PRACTICE_SUSPECTS = listOf("Colonel Practice", "Lady Rehearsal", "Doctor Dry-Run")

/**
 * The player is released once on each path: on completion, on a playback error, or when setup
 * throws. onError fires on both failure paths.
 */
internal fun playTestSound(context: Context, onError: () -> Unit) {
    val player = MediaPlayer()
    runCatching {
        player.setDataSource(Api.absoluteUrl("/sounds/death-march.wav"))
        player.setOnPreparedListener { it.start() }
        player.setOnCompletionListener { it.release() }
        player.setOnErrorListener { mp, _, _ ->
            mp.release()
            onError()
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener, which would release the player a second time.
            true
        }
        // Playback starts only after async preparation, in the prepared listener. Exceptions
        // thrown before this point go to onFailure instead, which releases the player.
        player.prepareAsync()
    }.onFailure {
        player.release()
        onError()
    }
}

internal fun mediaVolumeIsZero(context: Context): Boolean {
    // If the audio service is unavailable, this returns false, so the phone is not reported as
    // muted when its volume can't be read.
    val audio = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        ?: return false
    return audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
}

@Composable
internal fun CheckStep(
    child: ColumnScope,
    number: Int,
    label: String,
    done: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    // A finished step swaps its number for a tick and uses brass. For example, number 2 with label
    // "Sound" reads "2. Sound" while pending and "✓ Sound" once done.
    Card(
        accent = if (done) brass else smoke.copy(alpha = 0.4f),
    ) {
        Text(
            if (done) "✓ $label" else "$number. $label",
            color = if (done) brass else navy,
            fontWeight = FontWeight.Bold,
        )
        content()
    }
}

@Composable
fun SetupCheckScreen(token: String, onBack: () -> Unit, onSignIn: () -> Unit) {
    val context = LocalContext.current
    // Server timestamp of the last poll; SetupCheckContent counts each change as one live
    // update.
    val lastServerTime = remember(token) { mutableStateOf<String?>(null) }
    val liveTicks = remember(token) { mutableIntStateOf(0) }

    // Sound test state: null until the guest answers.
    val soundAnswer = remember(token) { mutableStateOf<Boolean?>(null) }
    val soundError = remember(token) { mutableStateOf("") }

    // Practice card, clue and vote state.
    val backstoryRevealed = remember(token) { mutableStateOf(false) }
    val clueMarkedRead = remember(token) { mutableStateOf(false) }
    val vote = remember(token) { mutableStateOf("") }
    val voteCast = remember(token) { mutableStateOf(false) }

    val finished = remember(token) { mutableStateOf(false) }
    val action = rememberAction()

    Screen("Test my phone", onBack) {
        // Polls every 4 seconds so live updates from the server show up.
        Loader(key = token, intervalMs = 4_000L, loader = {
            Api.json.decodeFromString<SetupCheckInfo>(
                Api.getRaw("/api/game/$token/setup-check"),
            )
        }) { info, reload ->
            SetupCheckContent(
                child = this,
                data = info,
                onReload = reload,
                lastServerTime = lastServerTime,
                liveTicks = liveTicks,
                onBack = onBack,
                finishAction = action,
                finished = finished,
                token = token,
                soundOk = soundAnswer,
                soundError = soundError,
                context = context,
                cardDone = backstoryRevealed,
                clueDone = clueMarkedRead,
                voteDone = voteCast,
                practiceVote = vote,
                onSignIn = onSignIn,
            )
        }
    }
}
