package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

/** Body of the live-updates step: shows how many updates have arrived so far. */
internal class SetupCheckLiveContent(
    private val liveOk: Boolean,
    private val liveTicks: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // liveTicks is read during composition, so the count redraws as updates arrive.
        Muted(
            if (liveOk) "Updates are coming through. During the game, new clues will appear on their own."
            else "Checking... ${liveTicks.intValue} of $LIVE_UPDATES_NEEDED updates received. Keep this screen open for a few seconds."
        )
    }
}
