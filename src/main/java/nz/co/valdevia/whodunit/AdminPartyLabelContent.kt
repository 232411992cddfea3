package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Card content for a party: its name, and a theme-title · status line. */
class AdminPartyLabelContent(
    private val p: AdminParty,
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        Text(p.name, fontWeight = FontWeight.Bold)
        // The status is shown in its string form, after the theme title and a middle dot.
        Muted("${p.themeTitle} · ${p.status}")
    }
}
