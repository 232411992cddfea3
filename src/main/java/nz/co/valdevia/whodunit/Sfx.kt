package nz.co.valdevia.whodunit

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper

/**
 * The game's sound effects: short tones made on the phone, and the longer cues played from the
 * server's /sounds/ path. Each one is fire and forget; a failure stays silent.
 */
object Sfx {
    /** A short high beep; three in a row mark a new phase. */
    fun tone() = beep(ToneGenerator.TONE_PROP_BEEP, 150)

    /** A long low tone as the story takes a darker turn. */
    fun deeper() = beep(ToneGenerator.TONE_CDMA_LOW_L, 700)

    /** The death march, when a player dies. */
    fun death(context: Context) = playCue(context, "death-march")

    /** The bugle call that opens the game. */
    fun bugle(context: Context) = playCue(context, "bugle")

    private fun beep(tone: Int, ms: Int) {
        runCatching {
            val generator = ToneGenerator(AudioManager.STREAM_MUSIC, 80)
            generator.startTone(tone, ms)
            // Released a little after the tone ends, so it isn't cut short.
            Handler(Looper.getMainLooper()).postDelayed({ generator.release() }, ms + 100L)
        }
    }
}
