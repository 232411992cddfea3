/*
 * Lists every review for the console with its stars, theme, party and host. Each card has a switch
 * whose change sends a PATCH of isApproved through action.run, with reload passed along. Because
 * checked is bound to review.isApproved, the switch and its label follow the loaded data, not the
 * tap itself.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Every guest review with its approval switch; only approved reviews show on the theme page. */
@Composable
fun ColumnScope.AdminReviewsContent(action: Action, data: AdminReviews, reload: () -> Unit) {
    ErrorText(action.error)
    if (data.reviews.isEmpty()) Muted("No reviews yet.")
    data.reviews.forEach { review ->
        Card {
            // repeat throws on a negative rating; a rating of 4 shows four stars before the name,
            // and 0 shows none.
            Text("${"★".repeat(review.rating)} ${review.guestName}", fontWeight = FontWeight.Bold)
            Muted("${review.themeTitle} · ${review.partyName} · ${review.hostEmail}")
            // A null comment adds no line.
            review.comment?.let { Body(it) }
            Row2 {
                Text(
                    if (review.isApproved) "Approved" else "Pending",
                    color = if (review.isApproved) brass else smoke,
                )
                Switch(
                    checked = review.isApproved,
                    onCheckedChange = { on ->
                        action.run(reload) { Api.patch("/api/admin/reviews/${review.id}", jsonOf("isApproved" to on)) }
                    },
                )
            }
        }
    }
}
