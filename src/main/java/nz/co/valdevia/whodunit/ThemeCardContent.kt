/*
 * Shows an owned theme's title, its tiers as a comma-separated list of labels, and how many plays
 * remain.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class ThemeCardContent(private val theme: OwnedTheme) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(theme.title, fontWeight = FontWeight.Bold)
        Muted(theme.tiers.joinToString(", ") { tierLabel(it) })
        Text(
            "${theme.remaining} of ${theme.allowed} plays remaining",
            color = if (theme.remaining <= 0) blood else smoke,
        )
    }
}
