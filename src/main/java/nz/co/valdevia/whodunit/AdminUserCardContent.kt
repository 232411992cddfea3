package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** Content of a purchase card: a single row built from the purchase. */
class AdminUserCardContent(
    private val action: Action,
    private val reload: () -> Unit,
    private val id: String,
    private val p: AdminPurchase,
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        // The purchase row is drawn inside the Row2 scope.
        Row2 { AdminPurchaseRow(action, reload, id, p) }
    }
}
