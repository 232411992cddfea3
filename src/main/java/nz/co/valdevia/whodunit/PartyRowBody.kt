/*
 * Draws one party row inside a caller's Row: an optional cropped cover thumbnail, then the name
 * and theme line filling the spare width, then a status stamp coloured by statusColor.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

internal class PartyRowBody(private val row: PartyRow) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // No image slot is drawn when coverImageUrl is null; a present URL goes through
        // Api.absoluteUrl first.
        row.coverImageUrl?.let {
            AsyncImage(
                model = Api.absoluteUrl(it),
                contentDescription = null,
                modifier = Modifier
                    .width(88.dp)
                    .height(55.dp)
                    .clip(RoundedCornerShape(6.dp)),
                contentScale = ContentScale.Crop,
            )
        }
        // weight needs the caller's RowScope, hence the scope parameter; weight(1f) takes the
        // leftover width so the stamp stays at the end.
        Column(with(scope) { Modifier.weight(1f) }) {
            Text(row.name, fontWeight = FontWeight.Bold)
            // For example, "Manor · 8 guests".
            Muted("${row.themeTitle} · ${row.guestCount} guests")
        }
        Stamp(row.status, statusColor(row.status))
    }
}
