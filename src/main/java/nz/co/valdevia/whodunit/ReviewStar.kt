/*
 * Draws one rating star, brass when its number n is at most the current rating and smoke
 * otherwise; with rating 3, stars 1 to 3 are brass.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.ReviewStar(n: Int, rating: MutableState<Int>) {
    Text(
        "★",
        color = if (n <= rating.value) brass else smoke,
        fontSize = 30.sp,
    )
}
