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

private const val LIVE_UPDATES_NEEDED = 3

// Dummy suspects for the practice vote, not the game's real roster.
private val PRACTICE_SUSPECTS = listOf("Colonel Practice", "Lady Rehearsal", "Doctor Dry-Run")

private fun playTestSound(context: Context, onError: () -> Unit) {
    runCatching {
        val player = MediaPlayer()
        player.setDataSource(Api.absoluteUrl("/sounds/death-march.wav"))
        player.setOnPreparedListener { it.start() }
        player.setOnCompletionListener { it.release() }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener. This stops the player being released twice.
        player.setOnErrorListener { mp, _, _ ->
            mp.release()
            onError()
            true
        }
        // Playback starts only after async preparation, in the prepared listener. Exceptions
        // thrown before this point go to onFailure instead.
        player.prepareAsync()
    }.onFailure { onError() }
}

private fun mediaVolumeIsZero(context: Context): Boolean {
    // With no AudioManager available this returns false, so the volume is never reported as zero.
    val audio = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        ?: return false
    return audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
}

@Composable
private fun CheckStep(
    scope: ColumnScope,
    n: Int,
    title: String,
    done: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        borderColor = if (done) brass else smoke.copy(alpha = 0.4f),
    ) {
        // A finished step shows a tick in place of its number.
        Text(
            if (done) "✓ $title" else "$n. $title",
            color = if (done) brass else navy,
            fontWeight = FontWeight.Bold,
        )
        content()
    }
}

@Composable
fun SetupCheckScreen(token: String, onBack: () -> Unit, onSignIn: () -> Unit) {
    val context = LocalContext.current
    // Server timestamp of the last poll; each change while signed in as a
    // guest counts as one live update.
    var lastServerTime by remember(token) { mutableStateOf<String?>(null) }
    var liveTicks by remember(token) { mutableIntStateOf(0) }

    // Sound test state: null until the guest answers.
    var soundAnswer by remember(token) { mutableStateOf<Boolean?>(null) }
    var soundError by remember(token) { mutableStateOf("") }

    // Practice clue and vote state.
    var clueRevealed by remember(token) { mutableStateOf(false) }
    var clueMarkedRead by remember(token) { mutableStateOf(false) }
    var vote by remember(token) { mutableStateOf("") }
    var voteCast by remember(token) { mutableStateOf(false) }

    var finished by remember(token) { mutableStateOf(false) }
    val action = rememberAction()

    Screen("Test my phone", onBack) {
        // Polls every 4 seconds so live updates from the server show up.
        Loader(key = token, autoRefreshEveryMillis = 4_000, load = {
            Api.json.decodeFromString<SetupCheckInfo>(
                Api.getRaw("/api/game/$token/setup-check"),
            )
        }) { info ->
            LaunchedEffect(info) {
                // Only timestamps seen while signed in as a guest are recorded or counted. Polls
                // from any other state leave both the baseline and the count unchanged.
                if (info.signedInAsGuest && info.serverTime != lastServerTime) {
                    // The first timestamp seen is only a baseline and does not count. So three
                    // live updates take four distinct timestamps, which at one poll every 4
                    // seconds is at least about 12 seconds.
                    if (lastServerTime != null) {
                        liveTicks += 1
                    }
                    lastServerTime = info.serverTime
                }
            }
            SetupCheckContent(
                info = info,
                onBack = onBack,
                onSignIn = onSignIn,
                liveTicks = liveTicks,
                soundAnswer = soundAnswer,
                setSoundAnswer = { soundAnswer = it },
                soundError = soundError,
                setSoundError = { soundError = it },
                clueRevealed = clueRevealed,
                setClueRevealed = { clueRevealed = it },
                clueMarkedRead = clueMarkedRead,
                setClueMarkedRead = { clueMarkedRead = it },
                vote = vote,
                setVote = { vote = it },
                voteCast = voteCast,
                setVoteCast = { voteCast = it },
                finished = finished,
                setFinished = { finished = it },
                token = token,
                action = action,
                context = context,
            )
        }
    }
}
