/*
 * Fills a card's column with a Row2 and passes its row scope on to PartyRowBody.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class PartyRowCardContent(private val row: PartyRow) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row2 { PartyRowBody(row)(this) }
    }
}
