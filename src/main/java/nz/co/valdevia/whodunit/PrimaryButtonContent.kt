package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content of the primary button: a spinner while busy, otherwise the centred label.
private fun primaryButtonContent(
    busy: Boolean,
    text: String,
): @Composable RowScope.() -> Unit = {
    if (busy) {
        // Fixed 20dp size and 2dp stroke keep the spinner small inside the button. The label is
        // replaced, not shown beside it.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = parchment,
            strokeWidth = 2.dp,
        )
    } else {
        // Centring only shows when the label wraps.
        Text(
            text = text,
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
        )
    }
}
