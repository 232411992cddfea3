package nz.co.valdevia.whodunit

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay
import kotlinx.serialization.decodeFromString

/**
 * Plays the named wav from the server's /sounds/ path with `MediaPlayer`. Playback is fire
 * and forget, so the player releases itself when it finishes or fails.
 */
private fun playAccountSound(context: Context, sound: String) {
    runCatching {
        val player = MediaPlayer()
        player.setDataSource(Api.absoluteUrl("/sounds/$sound.wav"))
        player.setOnPreparedListener { it.start() }
        player.setOnCompletionListener { it.release() }
        player.setOnErrorListener { mp, _, _ ->
            mp.release()
            // Returning true marks the error handled, so the completion listener does not run and
            // release a second time.
            true
        }
        // Preparing asynchronously keeps the network fetch off the calling thread; playback starts
        // in the prepared listener.
        player.prepareAsync()
    }
}

/**
 * Player-side sound cue listener. Polls /api/account/sound every 4 s while
 * `Lifecycle.State.STARTED`, and plays the asset when the `seq` it carries differs
 * from the last `seq` this call has seen.
 */
@Composable
fun AccountSoundListener(hostEmail: String) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    LaunchedEffect(hostEmail) {
        // null until the first poll lands, so the stored cue at mount time is treated as
        // baseline instead of a replay
        var lastSeq: Int? = null
        // lastSeq lives outside this block, so after stopping and restarting, a cue changed
        // meanwhile still plays.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            while (true) {
                // A failed fetch or decode yields null, leaving lastSeq unchanged until the next
                // poll.
                val cue = runCatching {
                    Api.json.decodeFromString<AccountSound>(Api.getRaw("/api/account/sound"))
                }.getOrNull()?.soundCue
                if (cue != null) {
                    if (lastSeq == null) {
                        lastSeq = cue.seq
                    } else if (cue.seq != lastSeq) {
                        // The seq is consumed even when the sound is null or rejected, so it is
                        // never retried.
                        lastSeq = cue.seq
                        val sound = cue.sound
                        // keep the asset path to a plain name so it cannot carry a traversal
                        if (sound != null && sound.matches(Regex("[a-z0-9_-]+"))) {
                            playAccountSound(context, sound)
                        }
                    }
                }
                delay(4000)
            }
        }
    }
}
