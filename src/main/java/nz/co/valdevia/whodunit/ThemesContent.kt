/*
 * Lists every theme as a tappable card. Tapping a card pushes the detail route for that theme's
 * slug, and an empty list shows only a message.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

@Composable
internal fun ColumnScope.ThemesContent(
  data: ThemeList,
  @Suppress("UNUSED_PARAMETER") reload: () -> Unit,
  nav: Nav,
) {
  // With no themes, the loop below draws nothing, so the message is all that appears.
  if (data.themes.isEmpty()) Muted("No themes available yet.")
  data.themes.forEach { theme ->
    Card(onClick = { nav.push(Route.ThemeDetail(theme.slug)) }) {
      theme.coverImageUrl?.let { cover ->
        AsyncImage(
          model = Api.absoluteUrl(cover),
          contentDescription = null,
          modifier = Modifier.fillMaxWidth().height(140.dp).clip(RoundedCornerShape(8.dp)),
          contentScale = ContentScale.Crop,
        )
      }
      Stamp(theme.genre)
      Text(theme.title, fontWeight = FontWeight.Bold)
      Body(theme.tagline)
      // The summary joins the players, duration and from price. When averageRating is present, it
      // is formatted to one decimal in the default locale, for example 4.26 becomes " · ★ 4.3". A
      // null rating adds nothing.
      Muted(
        "${theme.minPlayers}-${theme.maxPlayers} players · ${theme.durationMinutes} min · from " +
          "${money(theme.fromPriceCents)}" +
          (theme.averageRating?.let { " · ★ %.1f".format(it) } ?: ""),
      )
    }
  }
}
