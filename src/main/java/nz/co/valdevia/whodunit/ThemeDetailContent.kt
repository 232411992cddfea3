/*
 * Renders one theme's detail page into a column: cover, summary, a list of size tiers to buy,
 * checkout controls, and then the cast and reviews. The selected tiers live in remembered state
 * that this composable owns. Each tier row works out whether it is owned or ready from
 * detail.ownedTiers and that selection, and tapping its button rewrites the set. Checkout sends
 * the slug and the selected keys through the remembered action, whose busy flag and error drive
 * the button and the error text. Ownership changes only when the caller passes in a new detail,
 * and the refresh button asks for one through reload.
 */
package nz.co.valdevia.whodunit

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

@Composable
internal fun ColumnScope.ThemeDetailContent(
  detail: ThemeDetail,
  reload: () -> Unit,
  nav: Nav,
  context: Context,
) {
  // A size can only be bought once the next size down is owned or in the cart.
  fun prerequisite(key: String): String? =
    when (key) {
      "medium" -> "small"
      "large" -> "medium"
      else -> null
    }

  // Takes the detail and the selection as parameters instead of capturing them, so the removal
  // pruning can test against an in-between set. For example, with small owned and medium selected,
  // large is satisfied because medium is in the selection.
  fun satisfied(detail: ThemeDetail, key: String, selected: Set<String>): Boolean {
    val required = prerequisite(key)
    return required == null || required in detail.ownedTiers || required in selected
  }

  // Holds tier keys and starts empty. It is remembered without a key, so it lasts across
  // recompositions, even when a new detail is passed in.
  val selected = remember { mutableStateOf(emptySet<String>()) }

  val action = rememberAction()

  detail.coverImageUrl?.let { cover ->
    AsyncImage(
      model = Api.absoluteUrl(cover),
      contentDescription = null,
      modifier = Modifier.fillMaxWidth().height(180.dp).clip(RoundedCornerShape(8.dp)),
      contentScale = ContentScale.Crop,
    )
  }
  // The difficulty suffix is added only when it is not blank, so a blank difficulty leaves just
  // the genre.
  Stamp(
    detail.genre +
      if (detail.difficulty.isNotBlank()) " · ${detail.difficulty}" else "",
  )
  Heading(detail.title, 26)
  Body(detail.tagline)
  // Values are shown as they are, for example 4, 8 and 90 give "4-8 players · 90 min".
  Muted("${detail.minPlayers}-${detail.maxPlayers} players · ${detail.durationMinutes} min")
  Paragraphs(detail.description)

  Heading("Buy a size", 20)
  if (detail.discountApplies) Body("Launch discount applied.", color = brass, size = 13)
  detail.tiers.forEach { tier ->
    val owned = tier.key in detail.ownedTiers
    // This is worked out against the current selection, so putting small in the cart turns
    // medium's stamp into a button on the next recomposition.
    val ready = satisfied(detail, tier.key, selected.value)
    Card {
      Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
      ) {
        Body(tier.label, modifier = Modifier.weight(1f), size = 16)
        // Owned is checked first, so an owned tier never shows a button. When a tier is removed,
        // the pruning repeats until the set stops changing. For example, removing small from
        // {small, medium, large} with nothing owned gives {medium, large}, then {large}, then the
        // empty set, which is stable and so becomes the new selection.
        when {
          owned -> Stamp("Owned")
          !ready -> Stamp("Needs smaller")
          else ->
            Button(
              onClick = {
                // Removing a tier also removes the larger tiers that needed it.
                selected.value =
                  if (tier.key in selected.value)
                    generateSequence(selected.value - tier.key) { s ->
                      s.filter { satisfied(detail, it, s) }.toSet().takeIf { it != s }
                    }.last()
                  else selected.value + tier.key
              },
              colors =
                ButtonDefaults.buttonColors(
                  containerColor = if (tier.key in selected.value) brass else ink2,
                  contentColor = if (tier.key in selected.value) paper else brass,
                ),
              shape = RoundedCornerShape(6.dp),
            ) {
              // The button label shows "In cart" for a selected tier and the tier's price,
              // formatted by money, otherwise.
              Text(
                if (tier.key in selected.value) "In cart"
                else money(tier.priceCents),
              )
            }
        }
      }
    }
  }
  // This note states in words the chain that prerequisite enforces.
  Muted("Medium needs the small tier and large needs medium, owned or bought together.")

  ErrorText(action.error)
  // Signed-out users see only the sign-in link, with no checkout or refresh.
  if (!detail.authenticated) {
    SecondaryButton("Sign in to buy", onClick = { nav.push(Route.SignIn) })
  } else {
    // The button is enabled only when something is selected. The lambda reads selected.value at
    // the moment of the click.
    PrimaryButton(
      label = "Checkout",
      enabled = selected.value.isNotEmpty(),
      busy = action.busy,
      onClick = {
        action.run {
          Api.checkout(detail.slug, selected.value.toList(), context)
        }
      },
    )
    // Calls the caller's reload, because the owned states above come only from detail.ownedTiers.
    SecondaryButton("I've paid — refresh", onClick = reload)
  }

  if (detail.characters.isNotEmpty()) {
    Heading("The cast", 20)
    detail.characters.forEach { character ->
      Body("${character.name} — ${character.occupation}")
    }
  }

  if (detail.reviews.isNotEmpty()) {
    Heading("Reviews", 20)
    detail.reviews.forEach { review ->
      Card {
        // A rating of 4 gives "★★★★☆". The rating must be from 0 to 5, because repeat throws on a
        // negative count.
        Body("★".repeat(review.rating) + "☆".repeat(5 - review.rating), size = 13, color = brass)
        // A review with a null comment shows only its stars and the guest name.
        review.comment?.let { Muted(it) }
        Muted(review.guestName)
      }
    }
  }
}
