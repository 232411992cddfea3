/*
 * Runs the app once for a manual look and asserts nothing. It optionally signs in from system
 * properties, launches at an optional link and waits until more than one clickable node exists. It
 * then prints all text from the unmerged semantics tree and draws the decor view into a PNG.
 * NATIVE graphics mode lets view.draw produce real pixels under Robolectric.
 */
package nz.co.valdevia.whodunit

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: the app on the stand-in backend, optionally from a join link
 * (-Dstart.link=...), signed in when -Dstart.email/-Dstart.password are given. Prints the first
 * screen's text and saves a PNG of it (-Dstart.png, default target/start.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp : AppTest() {
    @Test fun start() {
        // A missing password becomes an empty string.
        System.getProperty("start.email")?.let { signedInAs(it, System.getProperty("start.password").orEmpty()) }
        // A blank link is treated as no link.
        launch(System.getProperty("start.link")?.takeIf { it.isNotBlank() })
        compose.waitUntil(20_000) { compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().size > 1 }
        compose.waitForIdle()
        println("---- screen text ----")
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
            n.children.forEach(::walk)
        }
        // The unmerged tree keeps each text node separate, so merged rows print line by line.
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        val png = File(System.getProperty("start.png") ?: "target/start.png").absoluteFile
        // Creates the output directory if it is missing.
        png.parentFile.mkdirs()
        scenario!!.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("---- screenshot: $png ----")
    }
}
