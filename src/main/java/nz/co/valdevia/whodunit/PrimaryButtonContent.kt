/*
 * Provides the app's two full-width button styles. PrimaryButton fills its content slot with the
 * lambda from primaryButtonContent, which shows a spinner in place of the label while busy. Being
 * busy also disables the button, so a pending action cannot be clicked again. SecondaryButton is a
 * shorter outlined variant.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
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
        // The 20dp spinner with a 2dp stroke fits inside the 50dp-tall button, and its colour is
        // set here rather than inherited.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = parchment,
            strokeWidth = 2.dp,
        )
    } else {
        // No colour is given, so the label takes the content colour the Button supplies, which is
        // ink while enabled.
        Text(
            text = text,
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/** The main call to action: full width, brass, a spinner while [busy]. */
@Composable
fun PrimaryButton(label: String, enabled: Boolean = true, busy: Boolean = false, onClick: () -> Unit) = Button(
    onClick = onClick,
    enabled = enabled && !busy,
    modifier = Modifier.fillMaxWidth().height(50.dp),
    shape = RoundedCornerShape(12.dp),
    colors = ButtonDefaults.buttonColors(containerColor = brass, contentColor = ink),
    content = primaryButtonContent(busy, label),
)

/**
 * There is no busy state here: enabled alone sets clickability and switches both the border and
 * the label between navy and smoke.
 */
@Composable
fun SecondaryButton(label: String, enabled: Boolean = true, onClick: () -> Unit) = OutlinedButton(
    onClick = onClick,
    enabled = enabled,
    modifier = Modifier.fillMaxWidth().height(48.dp),
    shape = RoundedCornerShape(12.dp),
    border = BorderStroke(1.dp, if (enabled) navy else smoke),
) { Text(label, color = if (enabled) navy else smoke, textAlign = TextAlign.Center) }
