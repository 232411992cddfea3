/*
 * Renders the party status as a stamp inside a Row, colored via statusColor.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal class HostControlsStatus(private val p: PartyDetail, private val phase: HostPhase?) {
    @Composable
    fun RowScope.Status() {
        Stamp("Status: ${p.status}", statusColor(p.status))
        // A null phase shows only the status stamp.
        phase?.let { Stamp("Phase ${it.order}: ${it.label}", smoke) }
    }
}
