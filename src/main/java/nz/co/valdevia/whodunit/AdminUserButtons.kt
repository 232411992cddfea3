/*
 * Adds two row buttons that each ask the server to play a different sound for the user with this
 * id.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.AdminUserButtons(action: Action, id: String) {
    TextButton(onClick = { action.run { playFartSound(id) } }) { Text("💨") }
    TextButton(onClick = { action.run { playDeathMarchSound(id) } }) { Text("☠️") }
}
