/*
 * Lists every theme with its character and clue counts. Each card's row holds AdminThemeRow and a
 * Resync button that runs resyncAdminTheme through action.run, with reload passed along.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Every theme with its publish switch and a resync button. */
@Composable
fun ColumnScope.AdminThemesContent(action: Action, data: AdminThemes, reload: () -> Unit) {
    // One error line serves every card, since all of them share this one action.
    ErrorText(action.error)
    data.themes.forEach { theme ->
        Card {
            Text(theme.title, fontWeight = FontWeight.Bold)
            Muted("${theme.characterCount} characters · ${theme.clueCount} clues")
            Row2 {
                AdminThemeRow(theme, action, reload)
                TextButton(onClick = { action.run(reload) { resyncAdminTheme(theme) } }) { Text("Resync") }
            }
        }
    }
}
