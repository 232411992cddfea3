/*
 * Lays out one admin party row: the shared party label and a trash button that only calls
 * onDelete.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** A party's label with a delete button beside it. */
@Composable
fun AdminPartyCard(party: AdminParty, onDelete: () -> Unit) {
    Row2 {
        // weight(1f) lets the label take whatever width the button leaves.
        Column(Modifier.weight(1f)) { AdminPartyLabelContent(party)(this) }
        TextButton(onClick = onDelete) { Text("🗑️") }
    }
}
