/*
 * Runs a test-sound check using two states owned by the caller: soundAnswer holds the player's
 * answer, which is null until they answer, and soundError holds the message shown under the play
 * button. Pressing play clears the answer, then sets or clears the volume warning, then calls
 * playTestSound with a lambda that overwrites soundError with a playback message. Each answer
 * button writes true or false.
 */
package nz.co.valdevia.whodunit

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Body of the sound step: plays a test sound and records whether the player heard it. */
internal class SetupCheckSoundContent(
    private val soundAnswer: MutableState<Boolean?>,
    private val soundError: MutableState<String>,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Muted("Your host can play sounds on everyone's phone during the game. Turn your media volume up first.")
        // Clearing soundAnswer makes the player answer again for each attempt, and the empty
        // string wipes any earlier message.
        SecondaryButton("▶ Play test sound", onClick = {
            soundAnswer.value = null
            soundError.value =
                if (mediaVolumeIsZero(context)) "Your media volume is at zero — turn it up and try again." else ""
            playTestSound(context) { soundError.value = "The sound couldn't play. Check your connection and try again." }
        })
        ErrorText(soundError.value)
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Equal weights split the row evenly between the two answers.
            Box(Modifier.weight(1f)) {
                // A yes answer turns this button into the primary style, while a no answer puts a
                // check mark on the other button.
                if (soundAnswer.value == true) {
                    PrimaryButton("I heard it", onClick = { soundAnswer.value = true })
                } else {
                    SecondaryButton("I heard it", onClick = { soundAnswer.value = true })
                }
            }
            Box(Modifier.weight(1f)) {
                SecondaryButton(
                    if (soundAnswer.value == false) "✓ No sound" else "No sound",
                    onClick = { soundAnswer.value = false },
                )
            }
        }
        // This text is shown only for an explicit false, so an unanswered null shows nothing.
        if (soundAnswer.value == false) {
            Muted("Check the media volume and Do Not Disturb, then try again. You can still finish; your host will see that sound didn't work.")
        }
    }
}
