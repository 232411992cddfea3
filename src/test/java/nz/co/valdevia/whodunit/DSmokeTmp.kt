package nz.co.valdevia.whodunit

import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import stubs.Guest
import stubs.Party
import stubs.advance
import stubs.score
import stubs.start

// TEMPORARY smoke walk by helper D; deleted after the run.
class DSmokeTmp : AppTest() {
    private fun seed(): Pair<Party, Guest> {
        val d = server.data
        server.versionCode = 1
        val host = d.userByEmail(stubs.StubServer.HOST_EMAIL)!!
        val p = Party("pD", host.id, stubs.StubServer.OWNED_THEME_ID, "Smoke Party", "The Hall", null)
        val me = Guest("gD1", "tokD1tokD1tokD1tokD1", "Mia", "mia@guest.example").apply { characterKey = "lady-marlowe" }
        val other = Guest("gD2", "tokD2tokD2tokD2tokD2", "Bob", "bob@guest.example").apply { characterKey = "butler"; rsvp = "accepted" }
        val third = Guest("gD3", "tokD3tokD3tokD3tokD3", "Cy", "cy@guest.example").apply { characterKey = "doctor"; rsvp = "accepted" }
        p.guests += listOf(me, other, third)
        p.status = "ready"
        d.parties += p
        return p to me
    }

    private fun dump(tag: String) {
        println("---- $tag ----")
        fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
            n.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text)?.forEach { println(it.text) }
            n.children.forEach(::walk)
        }
        compose.onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
    }

    private fun w(text: String, t: Long = 15_000) = try { waitFor(text, t) } catch (e: Throwable) { dump("TIMEOUT waiting for $text"); throw e }
    private fun c(text: String) {
        w(text)
        compose.onAllNodesWithText(text, substring = true)[0].performScrollTo()
        compose.onAllNodesWithText(text, substring = true)[0].performClick()
        compose.waitForIdle()
    }
    private fun t(label: String, text: String) {
        w(label)
        compose.onNodeWithText(label).performScrollTo()
        compose.onNodeWithText(label).performTextInput(text)
    }

    @Test fun play() {
        val (p, me) = seed()
        launch("https://www.app.example/play/${me.token}")
        w("You're invited, Mia.")
        dump("invite")
        t("Password (8+ characters)", "guestpass1")
        c("Accept")
        w("You've accepted")
        dump("accepted")
        synchronized(server.data) { server.data.start(p) }
        w("THE GAME IS ON", 20_000)
        dump("active")
        synchronized(server.data) { repeat(3) { server.data.advance(p) } }
        w("Submit accusation", 20_000)
        c("Jenkins Hale")
        c("Submit accusation")
        w("Accusation submitted")
        synchronized(server.data) { server.data.score(p) }
        w("CASE CLOSED", 20_000)
        w("HOW WAS THE GAME?")
        dump("closed")
        c("★")
        t("Tell future hosts what made this game fun (optional)", "Great fun")
        c("Submit review")
        w("Thanks for your review!")
        println("review stored: " + server.data.reviews.map { it.rating to it.comment })
    }

    fun check() {
        val (_, me) = seed()
        me.rsvp = "accepted"
        signedInAs(stubs.StubServer.HOST_EMAIL, stubs.StubServer.HOST_PASSWORD)
        launch("https://www.app.example/play/${me.token}/check")
        w("PHONE TEST")
        dump("check-wrong-account")
    }

    fun checkAsGuest() {
        val (_, me) = seed()
        me.rsvp = "accepted"
        Api.init(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        kotlinx.coroutines.runBlocking { Api.post("/api/games/${me.token}/create-login", jsonOf("password" to "guestpass1")) }
        launch("https://www.app.example/play/${me.token}/check")
        w("Let's check your phone")
        w("Updates are coming through", 30_000)
        c("I heard it")
        c("Tap to reveal your secret backstory")
        c("Got it")
        c("Colonel Practice")
        c("Cast practice vote")
        dump("check-steps")
        c("Finish test")
        w("Your phone is ready.")
        dump("check-done")
        println("checkedAt: " + me.setupCheckedAt + " soundOk " + me.soundOk)
    }
}
