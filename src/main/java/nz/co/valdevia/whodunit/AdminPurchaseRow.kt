/*
 * Renders one purchase as part of a row: a column with the theme title and a tier and price line,
 * then a delete button.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.AdminPurchaseRow(action: Action, reload: () -> Unit, id: String, purchase: AdminPurchase) {
    // Weight 1f lets the text column take the leftover row width, so the delete button sits at the
    // end.
    Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
        Text(purchase.themeTitle, fontWeight = FontWeight.Bold)
        // A blank tierLabel falls back to the raw tier value.
        val tier = purchase.tierLabel.ifBlank { purchase.tier }
        // A complimentary purchase shows "comp" instead of a formatted amount.
        val price = if (purchase.isComp) "comp" else money(purchase.amountCents)
        Muted("$tier · $price")
    }
    // The delete call and the reload callback are both handed to action.run.
    TextButton(onClick = { action.run(reload) { deleteAdminPurchase(id, purchase) } }) { Text("🗑️") }
}
