package nz.co.valdevia.whodunit

import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput

// TEMPORARY smoke walk by helper B; deleted after the run.
@org.robolectric.annotation.Config(qualifiers = "w411dp-h3000dp")
class BSmokeTmp : AppTest() {
    private fun dump(tag: String) {
        println("---- $tag ----")
        fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
            n.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text)?.forEach { println(it.text) }
            n.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.EditableText)?.let { println("[field] $it") }
            n.children.forEach(::walk)
        }
        compose.onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
    }
    private fun w(text: String, t: Long = 15_000) = try { waitFor(text, t) } catch (e: Throwable) { dump("TIMEOUT waiting for $text"); throw e }
    private fun c(text: String) { w(text); println("roots=" + compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().map { it.boundsInRoot }); println("node=" + compose.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().map { it.boundsInRoot.toString() + it.config }); click(text); println("nodeAfter=" + compose.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().map { it.boundsInRoot }); Thread.sleep(300); compose.waitForIdle(); dump("after click $text") }

    @Test fun hostFlow() {
        launchAsHost()
        w("Owned themes")
        w("plays remaining")
        dump("dashboard")
        c("+ New party")
        w("Plot theme")
        c("Select…")
        Thread.sleep(500)
        c("Murder at Marlowe Manor")
        dump("newparty-picked")
        type("Party name", "Smoke Night")
        type("Venue (where guests show up)", "The Hall")
        for (i in 1..6) {
            if (i > 1) c("+ Add guest")
            type("Guest $i name", "G$i")
            compose.onAllNodes(androidx.compose.ui.test.hasText("Email")).let { it[i - 1] }.let {
                runCatching { compose.onAllNodes(androidx.compose.ui.test.hasScrollToNodeAction())[0].performScrollToNode(androidx.compose.ui.test.hasText("Guest $i name")) }
            }
            compose.onAllNodes(androidx.compose.ui.test.hasText("Email") and androidx.compose.ui.test.hasSetTextAction())[i - 1].performTextInput("g$i@x.example")
        }
        dump("newparty-filled")
        c("Create party")
        w("Assign characters & send invites", 20_000)
        dump("party")
        c("Assign characters & send invites")
        w("Shuffle")
        c("Shuffle")
        compose.waitForIdle()
        Thread.sleep(1500)
        compose.waitForIdle()
        dump("assign-shuffled")
        c("Save & send invites")
        w("Party", 20_000)
        Thread.sleep(1500)
        compose.waitForIdle()
        dump("after-save")
        println("party status: " + server.data.parties.map { it.status + " " + it.guests.map { g -> g.name + "=" + g.characterKey } })
    }

    @Test fun themes() {
        launchAsHost()
        c("Browse themes")
        w("Treachery on the Tide")
        dump("themes")
        c("Treachery on the Tide")
        w("Buy a size")
        dump("detail")
        c("$")
        c("Checkout")
        Thread.sleep(1500)
        compose.waitForIdle()
        dump("after-checkout")
        println("checkouts: " + server.data.checkouts.map { it.tiers })
        c("I've paid — refresh")
        w("Buy a size")
    }

    @Test fun themesSignedOut() {
        launch()
        c("Browse themes")
        c("Murder at Marlowe Manor")
        w("Sign in to buy")
        dump("detail-signed-out")
    }
}
