/*
 * Shows a theme's published state as a coloured label beside a switch. Toggling the switch posts
 * the new flag through action.run, which also receives reload.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.AdminThemeRow(theme: AdminTheme, action: Action, reload: () -> Unit) {
    Text(
        if (theme.isPublished) "Published" else "Draft",
        color = if (theme.isPublished) brass else smoke,
    )
    Switch(
        checked = theme.isPublished,
        onCheckedChange = { on -> action.run(reload) { setThemePublished(theme, on) } },
    )
}
