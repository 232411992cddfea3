/*
 * Shared Compose building blocks for the app's screens: a screen frame with a navy top bar over a
 * scrolling body, cards, text styles, form fields and a generic Loader. Loader runs a suspend
 * loader and shows a spinner, an error with a retry, or the loaded content, and can poll on an
 * interval. A 401 from any load goes to whatever callback is provided as localAuthLost, which is a
 * no-op until a caller provides one. jsonOf builds JSON request bodies and money formats whole
 * cents.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Called when the server answers 401: the session is gone. */
val localAuthLost = staticCompositionLocalOf<() -> Unit> { {} }

/** Starts a manual update check (MainActivity.checkNow). */
val LocalCheckForUpdates = staticCompositionLocalOf<() -> Unit> { {} }

/** An [Action] bound to this composition's scope. */
@Composable
fun rememberAction(): Action {
    // The scope is cancelled when this call leaves the composition; remember hands back the same
    // Action on every recomposition instead of a new one bound to the same scope.
    val scope = rememberCoroutineScope()
    return remember { Action(scope) }
}

/** A JSON object from pairs; values may be null, strings, numbers, booleans or JSON elements. */
fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(
    pairs.associate { (k, v) ->
        k to when (v) {
            // A null value becomes an explicit JsonNull, so the key is still sent. Numbers and
            // booleans stay typed primitives, and anything else is sent as its toString text. For
            // repeated keys, associate keeps the last pair.
            null -> JsonNull
            is JsonElement -> v
            is Number -> JsonPrimitive(v)
            is Boolean -> JsonPrimitive(v)
            else -> JsonPrimitive(v.toString())
        }
    },
)

/** Whole cents as dollars, e.g. 2900 → "$29.00". */
fun money(cents: Int): String = "$" + String.format(Locale.US, "%.2f", cents / 100.0)

/** A titled screen: a top bar with back and actions, then a scrolling column. */
@Composable
fun Screen(
    title: String,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) = Column(Modifier.fillMaxSize().background(parchment).statusBarsPadding()) {
    // The top bar: an optional back button, the title, then the actions.
    Row(
        Modifier.fillMaxWidth().background(navy).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no onBack the bar has no back button, so such a screen can only be left by other
        // means.
        if (onBack != null) TextButton(onClick = onBack) { Text("‹ Back", color = brass) }
        // weight(1f) lets the title take all the width left over, which pushes the actions to the
        // right end.
        Text(title, color = parchment, fontFamily = Teko, fontSize = 26.sp, modifier = Modifier.weight(1f).padding(8.dp))
        // Text buttons in the bar take the theme's primary colour: brass, to show on navy.
        MaterialTheme(colorScheme = MaterialTheme.colorScheme.copy(primary = brass)) { actions() }
    }
    // Text in the body that sets no colour of its own is drawn in ink on the parchment background.
    CompositionLocalProvider(LocalContentColor provides ink) {
        // The whole body scrolls as one column, so content is measured with unbounded height and a
        // child that needs a bounded height will not get one.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}

/** A paper card with an accent border; clickable when [onClick] is given. */
@Composable
fun Card(
    modifier: Modifier = Modifier,
    accent: Color = smoke.copy(alpha = 0.4f),
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // One shape serves both the fill and the border, so the border follows the rounded corners.
    val shape = RoundedCornerShape(10.dp)
    // Modifier order matters: clickable comes before padding, so the padded area is also part of
    // the tap target, and the border is drawn outside that padding.
    Column(
        modifier.fillMaxWidth().background(paper, shape).border(2.dp, accent, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) { CompositionLocalProvider(LocalContentColor provides ink) { content() } }
}

/** A full-width row with its items pushed to both ends. */
@Composable
fun Row2(content: @Composable RowScope.() -> Unit) = Row(
    Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.CenterVertically,
    content = content,
)

/**
 * Loads with [loader] (again whenever [key] changes, on reload, and every [intervalMs] when set):
 * a spinner first, then [content] with the data and a reload function, or the error with a retry.
 * A 401 tells [localAuthLost].
 */
@Composable
fun <T> ColumnScope.Loader(
    key: Any? = Unit,
    intervalMs: Long? = null,
    loader: suspend () -> T,
    content: @Composable ColumnScope.(T, () -> Unit) -> Unit,
) {
    // Keyed on key, so a new key clears the result and the spinner shows again. A reload through
    // tick keeps the old result on screen until the new one arrives.
    var result by remember(key) { mutableStateOf<Result<T>?>(null) }
    // Retry and the reload function both bump tick. Because tick is a LaunchedEffect key, a bump
    // cancels the running loop and starts a fresh load at once.
    var tick by remember(key) { mutableIntStateOf(0) }
    // The running loop reads the latest loader through this state, so a new lambda on each
    // recomposition does not restart the effect.
    val load by rememberUpdatedState(loader)
    // Reads the provided callback the same way, so the loop uses the current one without
    // restarting.
    val authLost by rememberUpdatedState(localAuthLost.current)
    // The effect restarts when key, tick or intervalMs changes; the old loop is cancelled first.
    LaunchedEffect(key, tick, intervalMs) {
        while (true) {
            // CancellationException is rethrown so a cancelled load ends the coroutine instead of
            // being stored as a failure. Any other Exception becomes a failed result; an Error is
            // not caught.
            result = try { Result.success(load()) } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
            // The 401 check only applies to an ApiException. The failure is still stored, so the
            // error text shows as well as the callback firing.
            if ((result?.exceptionOrNull() as? ApiException)?.code == 401) authLost()
            // With intervalMs null the elvis operator breaks out after a single load. With 4000,
            // it waits four seconds and loads again, and each poll replaces the result, so one
            // failed poll swaps the content for the error view.
            delay(intervalMs ?: break)
        }
    }
    // A local copy lets the when branches smart-cast the delegated state.
    val current = result
    when {
        // Null means no load has finished since the last key change.
        current == null -> Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = brass)
        }
        current.isFailure -> {
            // A failure without a message falls back to the generic text.
            ErrorText(current.exceptionOrNull()?.message ?: "Something went wrong.")
            SecondaryButton("Try again") { tick++ }
        }
        else -> content(current.getOrThrow(), { tick++ })
    }
}

/**
 * Line height is the size plus 4, e.g. the default 26 gives 30sp.
 */
@Composable
fun Heading(text: String, size: Int = 26) =
    Text(text, fontFamily = Teko, fontSize = size.sp, lineHeight = (size + 4).sp, color = navy)

/**
 * Line height is the size plus 6, e.g. the default 15 gives 21sp.
 */
@Composable
fun Body(text: String, color: Color = Color.Unspecified, size: Int = 15, modifier: Modifier = Modifier) =
    Text(text, color = color, fontSize = size.sp, lineHeight = (size + 6).sp, modifier = modifier)

/**
 * Uses 70 % of the surrounding content colour, so inside Screen or Card it is a faded ink.
 */
@Composable
fun Muted(text: String) = Text(text, color = LocalContentColor.current.copy(alpha = 0.7f), fontSize = smallSize)

/** A small bordered capital-letter label. */
@Composable
fun Stamp(text: String, color: Color = brass) = Text(
    text.uppercase(), color = color, fontFamily = Oswald, fontWeight = FontWeight.Bold, fontSize = 12.sp, letterSpacing = 1.5.sp,
    modifier = Modifier.border(1.dp, color, RoundedCornerShape(4.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
)

/** A status in a filled pill. */
@Composable
fun StatusPill(text: String) = Text(
    text, color = ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
    modifier = Modifier.background(brass, RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 3.dp),
)

/** Text split into paragraphs at blank lines. */
@Composable
fun Paragraphs(text: String) = Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    // Splits only at a blank line, including one that holds just whitespace. Single newlines stay
    // inside a paragraph. Pieces are trimmed and empty ones dropped, so "A\n \n\nB\n" gives
    // exactly two Body texts, A and B.
    text.split(Regex("""\n\s*\n""")).map { it.trim() }.filter { it.isNotEmpty() }.forEach { Body(it) }
}

/** An error line; nothing when [text] is empty. */
@Composable
fun ErrorText(text: String) {
    // Callers can pass an empty message to hide the line without a separate condition.
    if (text.isNotEmpty()) Text(text, color = blood, fontSize = 14.sp)
}

/**
 * secure takes priority over email for the keyboard type and also masks the text; email only
 * changes the keyboard.
 */
@Composable
fun Field(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    email: Boolean = false,
    secure: Boolean = false,
    singleLine: Boolean = true,
    minLines: Int = 1,
) = OutlinedTextField(
    value, onValueChange, Modifier.fillMaxWidth(),
    label = { Text(label) },
    singleLine = singleLine,
    minLines = minLines,
    visualTransformation = if (secure) PasswordVisualTransformation() else VisualTransformation.None,
    keyboardOptions = KeyboardOptions(
        keyboardType = when { secure -> KeyboardType.Password; email -> KeyboardType.Email; else -> KeyboardType.Text },
    ),
)

/**
 * The whole row toggles, and the Checkbox itself reports a tap too. Both paths send the negation
 * of checked, so the caller must store the new value for the box to change.
 */
@Composable
fun LabeledCheckbox(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) = Row(
    Modifier.fillMaxWidth().clickable { onCheckedChange(!checked) },
    verticalAlignment = Alignment.CenterVertically,
) {
    Checkbox(checked, onCheckedChange)
    Text(label, fontSize = 14.sp)
}
