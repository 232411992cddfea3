/*
 * Chooses the save button text from the party status.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SaveButtonLabel(private val p: PartyDetail) {
    @Composable
    fun RowScope.Label() {
        // Only the exact status "ready" gets the resend wording.
        Text(if (p.status == "ready") "Save & resend" else "Save")
    }
}
