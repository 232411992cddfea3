/*
 * Defines the app's colours, display fonts and text sizes. WdTheme maps the palette onto a
 * Material 3 light colour scheme for everything drawn inside it.
 */
package nz.co.valdevia.whodunit

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

// The palette: a dark navy night, brass trim, parchment paper and blood-red alarms.
val navy = Color(0xFF14213D)
val brass = Color(0xFFC9A227)
val parchment = Color(0xFFF4ECD8)
val smoke = Color(0xFF6E6A64)
val blood = Color(0xFF9B1C1C)
val ink = Color(0xFF1B1B1F)
val ink2 = Color(0xFF45434A)
val paper = Color(0xFFFFFBF2)

// Display faces, shipped in res/font.
val Teko = FontFamily(Font(R.font.teko))
val Oswald = FontFamily(Font(R.font.oswald))

val baseSize = 15.sp
val smallSize = 13.sp

/**
 * Scheme colours not named here keep lightColorScheme's defaults. smoke and ink2 are not in the
 * scheme and are used directly by name.
 */
@Composable
fun WdTheme(content: @Composable () -> Unit) = MaterialTheme(
    colorScheme = lightColorScheme(
        primary = navy, onPrimary = parchment, secondary = brass, onSecondary = ink,
        background = parchment, onBackground = ink, surface = paper, onSurface = ink, error = blood,
    ),
    content = content,
)
