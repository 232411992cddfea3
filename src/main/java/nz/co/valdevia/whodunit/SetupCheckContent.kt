/*
 * Shows a guest's phone-readiness check: a party stamp, then a ready message, a reason testing is
 * unavailable, or six numbered practice steps. All progress lives in MutableState objects passed
 * in by the caller, so this function only reads and updates them and the steps keep their state
 * across recompositions. The sign-in step is shown first, and the rest appear only for a signed-in
 * guest. The finish button posts the sound answer and sets the finished flag, which turns the next
 * composition into the ready message.
 */
package nz.co.valdevia.whodunit

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

@Composable
fun SetupCheckContent(
    child: ColumnScope,
    data: SetupCheckInfo,
    onReload: () -> Unit,
    lastServerTime: MutableState<String?>,
    liveTicks: MutableIntState,
    onBack: () -> Unit,
    finishAction: Action,
    finished: MutableState<Boolean>,
    token: String,
    soundOk: MutableState<Boolean?>,
    soundError: MutableState<String>,
    context: Context,
    cardDone: MutableState<Boolean>,
    clueDone: MutableState<Boolean>,
    voteDone: MutableState<Boolean>,
    practiceVote: MutableState<String>,
    onSignIn: () -> Unit,
) {
    // Each new server time that reaches this phone counts as one live update.
    LaunchedEffect(data.serverTime) {
        // The effect restarts whenever serverTime changes, and also when the screen comes back
        // into composition. Comparing with lastServerTime, which is held by the caller, stops the
        // same time being counted twice.
        if (data.serverTime != lastServerTime.value) {
            lastServerTime.value = data.serverTime
            liveTicks.intValue++
        }
    }
    Stamp("${data.partyName} · phone test")
    // This is checked before canTest, so a guest who has just passed keeps seeing this message
    // even if the refreshed data would block testing.
    if (finished.value) {
        Heading("✓ Your phone is ready.")
        // The volume hint is added only when soundOk is false. A null or true answer adds nothing.
        Body(
            "Your host can see you've passed." +
                " On the night, open the game from My games with this same account." +
                if (soundOk.value == false) {
                    " Turn your media volume up before the game so you hear the sound cues."
                } else {
                    ""
                },
        )
        SecondaryButton("Done", onClick = onBack)
        return
    }
    Heading("Let's check your phone, ${data.guestName}.")
    Muted(
        "About a minute. Everything here is practice: no real characters or clues are" +
            " shown, and nothing you tap changes the game.",
    )
    // The when picks the first reason that matches. A guest who declined a completed party sees
    // the declined message.
    if (!data.canTest) {
        Body(
            when {
                data.rsvpStatus == "declined" ->
                    "You've declined this invitation, so there's nothing to test."
                data.partyStatus == "completed" ->
                    "This party has finished."
                else -> "This party isn't ready for phone tests yet."
            },
        )
        return
    }
    // A past pass only adds a note. The steps below still show so the test can be run again.
    val recorded = data.status.checkedAt
    if (recorded != null) {
        // Only the date part of the timestamp is shown.
        Text(
            text = "✓ You already passed on ${recorded.take(10)}." +
                " Run it again if you've switched phones.",
            color = brass,
            fontSize = 13.sp,
        )
    }

    CheckStep(
        child = child,
        number = 1,
        label = "Signed in with your invited email",
        done = data.signedInAsGuest,
    ) {
        // The sign-in helper returns a function, which is applied to the step's receiver here.
        // Steps 2–4 do the same.
        SetupCheckSignInContent(data, onSignIn = onSignIn)(this)
    }
    // The remaining steps need a signed-in guest.
    if (!data.signedInAsGuest) return

    // Three live ticks from the server count as proof that updates arrive.
    val liveOk = liveTicks.intValue >= LIVE_UPDATES_NEEDED
    // liveOk is worked out again on each recomposition, so this step ticks over on its own once
    // enough new server times have arrived while the screen is open.
    CheckStep(
        child = child,
        number = 2,
        label = "Live updates reach this phone",
        done = liveOk,
    ) {
        SetupCheckLiveContent(liveOk, liveTicks)(this)
    }
    CheckStep(
        child = child,
        number = 3,
        label = "You can hear sound cues",
        done = soundOk.value != null,
    ) {
        // Step 3 counts as done for any recorded answer, including false.
        SetupCheckSoundContent(soundOk, soundError, context)(this)
    }
    CheckStep(
        child = child,
        number = 4,
        label = "Practice character card",
        done = cardDone.value,
    ) {
        SetupCheckPracticeContent(cardDone)(this)
    }
    CheckStep(
        child = child,
        number = 5,
        label = "Practice clue",
        done = clueDone.value,
    ) {
        // The clue and vote steps are called as composables directly instead of returning a
        // function.
        SetupCheckScreenClueStep(clueDone)
    }
    CheckStep(
        child = child,
        number = 6,
        label = "Practice vote",
        done = voteDone.value,
    ) {
        SetupCheckScreenVoteStep(voteDone, practiceVote)
    }

    // Any answer to the sound step counts as done; the answer itself is sent
    // along with the result.
    val allDone = liveOk && soundOk.value != null &&
        cardDone.value && clueDone.value && voteDone.value
    // Sign-in is not part of allDone because the earlier return already hides this button for
    // guests who are not signed in.
    PrimaryButton(
        if (allDone) "Finish test" else "Finish the steps above",
        enabled = allDone,
        busy = finishAction.busy,
        onClick = {
            finishAction.run({ finished.value = true }) {
                // The guest's sound answer is posted with their token. finished is only set from
                // the first lambda given to run.
                postSoundCheck(token, soundOk)
            }
        },
    )
    ErrorText(finishAction.error)
}
