package nz.co.valdevia.whodunit

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/** Runs MainActivity against a fresh stand-in backend per test; helpers find, type and click by text. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    lateinit var server: StubServer
    var scenario: ActivityScenario<MainActivity>? = null

    @Before fun startServer() {
        server = StubServer().start()
        System.setProperty("whodunit.baseUrl", server.url)
        System.setProperty("whodunit.updateUrl", server.url)
    }

    @After fun stopServer() {
        scenario?.close()
        server.stop()
    }

    /** Starts the app, optionally from a join link. */
    fun launch(link: String? = null) {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        if (link != null) intent.action = Intent.ACTION_VIEW
        link?.let { intent.data = Uri.parse(it) }
        scenario = ActivityScenario.launch(intent)
    }

    /** Signs in through the API, as a kept session the app restores at start. */
    fun signedInAs(email: String, password: String) {
        Api.init(ApplicationProvider.getApplicationContext())
        runBlocking { Api.login(email, password, trusted = true) }
    }

    fun launchAsHost() { signedInAs(StubServer.HOST_EMAIL, StubServer.HOST_PASSWORD); launch() }
    fun launchAsAdmin() { signedInAs(StubServer.ADMIN_EMAIL, StubServer.ADMIN_PASSWORD); launch() }

    fun waitFor(text: String, timeout: Long = 15_000) = compose.waitUntil(timeout) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitGone(text: String, timeout: Long = 15_000) = compose.waitUntil(timeout) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    }

    /** Scrolls the screen to the first node with [text] (when it scrolls) and runs its click action. */
    fun click(text: String) {
        waitFor(text)
        val node = compose.onAllNodesWithText(text, substring = true)[0]
        runCatching { node.performScrollTo() }
        node.performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Types into the text field labelled [label]. */
    fun type(label: String, text: String) {
        waitFor(label)
        val node = compose.onNodeWithText(label)
        runCatching { node.performScrollTo() }
        node.performTextInput(text)
    }
}
