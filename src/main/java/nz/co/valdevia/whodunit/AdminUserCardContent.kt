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
        // A new row content is built on each recomposition and drawn inside the Row2 scope.
        Row2 { AdminUserCardRowContent(action, reload, id, p)(this) }
    }
}
