/*
 * Compose tests of the signed-out start screen, sign-in and sign-up, invite and deep links, the
 * account screen, update checks and the account sound cue. Tests seed users, sessions and parties
 * in server.data under its lock. They drive the UI with tap and type, and check the emails the app
 * caused by reading the outbox subjects. Some tests change System properties or server.versionCode
 * between steps to steer what the next update check finds.
 */
package nz.co.valdevia.whodunit

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.compose.ui.semantics.SemanticsActions.OnClick
import androidx.compose.ui.test.*
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle.State
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import androidx.test.espresso.Espresso.pressBack
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers.getField
import stubs.Guest
import stubs.Party
import stubs.StubServer.Companion.HOST_EMAIL
import stubs.StubServer.Companion.HOST_PASSWORD
import stubs.User

class StartAndAccountTest : AppTest() {
    private val ctx get() = getApplicationContext<Context>()
    private val host get() = server.data.userByEmail(HOST_EMAIL)!!

    /** Clicks the clickable node whose text contains [t] (skips titles with the same words). */
    private fun tap(t: String) {
        waitFor(t)
        // Takes the first clickable match, unlike the last-match helpers in the other host tests.
        val n = compose.onAllNodes(hasText(t, substring = true) and hasClickAction())[0]
        // runCatching lets the click go ahead when scrolling fails.
        runCatching { n.performScrollTo() }
        n.performSemanticsAction(OnClick)
        compose.waitForIdle()
    }

    /**
     * Adds a ready party with Mia as its only guest, and returns the guest so tests can build
     * links from its token.
     */
    private fun seed(email: String = "mia@guest.example") = synchronized(server.data) {
        Guest("gT", "tokTtokTtokTtokT1", "Mia", email).also { g ->
            server.data.parties += Party("pT", host.id, "th-manor", "Supper Club", null, null).apply { status = "ready"; guests += g }
        }
    }

    /**
     * Returns only the subjects, in outbox order.
     */
    private fun mailsTo(email: String) = synchronized(server.data) { server.data.outbox.filter { it.to == email }.map { it.subject } }

    private fun signInScreen(email: String) { launch(); tap("Sign in"); type("Email", email) }

    @Test fun signInWrongPasswordThenRight() {
        signInScreen(HOST_EMAIL)
        type("Password", "wrong")
        tap("Sign in")
        waitFor("Incorrect email or password")
        compose.onNodeWithText("Password").performTextReplacement(HOST_PASSWORD)
        tap("Sign in")
        waitFor("Your dashboard")
    }

    @Test fun signOut() {
        launchAsHost()
        tap("Log out")
        waitFor("I have an invite link")
        assertTrue(synchronized(server.data) { server.data.sessions.isEmpty() })
    }

    @Test fun forgotPassword() {
        signInScreen(HOST_EMAIL)
        tap("Forgot password?")
        waitFor("a reset link is on its way")
        assertEquals(listOf("Reset your password"), mailsTo(HOST_EMAIL))
    }

    @Test fun resendVerification() {
        // A user the sign-in screen offers to resend verification for, which the test relies on.
        synchronized(server.data) { server.data.users += User("u9", "Una", "una@x.example", "unapass12", false, false) }
        signInScreen("una@x.example")
        tap("Resend it")
        waitFor("a verification email will be sent")
        assertEquals(listOf("Confirm your email"), mailsTo("una@x.example"))
    }

    private fun signUp(email: String) {
        launch(); tap("Create an account")
        type("Your name", "Neo"); type("Email", email); type("Password (8+ characters)", "neopass12")
        tap("Create account")
    }

    @Test fun createAccountNeedsVerification() {
        signUp("neo@x.example")
        waitFor("Check your email")
        assertEquals(listOf("Confirm your email"), mailsTo("neo@x.example"))
    }

    @Test fun createAccountInstantSignsIn() {
        signUp("neo@instant.example")
        waitFor("Your dashboard")
    }

    @Test fun inviteLinkEntry() {
        val g = seed()
        launch(); tap("I have an invite link")
        // Padding spaces around the pasted link must not stop the token being found.
        compose.onNode(hasSetTextAction()).performTextInput(" https://www.app.example/play/${g.token} ")
        tap("Open my game")
        waitFor("You're invited, Mia")
    }

    @Test fun deepLinkToPlayAndBackPopsToHome() {
        launch("https://www.app.example/play/${seed().token}")
        waitFor("You're invited, Mia")
        // Launched straight into the game, Back still returns to the home screen.
        pressBack()
        waitFor("I have an invite link")
    }

    @Test fun deepLinkToSetupCheck() {
        launch("https://www.app.example/play/${seed().token}/check")
        waitFor("Let's check your phone, Mia")
    }

    @Test fun sessionRestoredAtStart() {
        launchAsHost()
        waitFor("Your dashboard")
    }

    @Test fun lostAuthReturnsHome() {
        launchAsHost()
        waitFor("Owned themes")
        // Clearing all sessions makes the next request unauthorized, which sends the app back
        // home.
        synchronized(server.data) { server.data.sessions.clear() }
        tap("Games I'm playing")
        waitFor("I have an invite link")
    }

    @Test fun changePassword() {
        launchAsHost(); tap("My account")
        type("Current password", HOST_PASSWORD)
        type("New password (8+ characters)", "newpass123")
        // "newpass12" differs from the new password. Typing "3" next appends to give newpass123,
        // which matches.
        type("Confirm new password", "newpass12")
        waitFor("Passwords don't match.")
        type("Confirm new password", "3")
        tap("Change password")
        waitFor("Password updated.")
        assertEquals("newpass123", host.password)
    }

    @Test fun turningThePhoneKeepsTheScreen() {
        launchAsHost(); tap("My account"); waitFor("Check for updates")
        scenario!!.onActivity {
            val turned = Configuration(it.resources.configuration).apply {
                orientation = Configuration.ORIENTATION_LANDSCAPE; screenWidthDp = 640; screenHeightDp = 320
            }
            // Applies the landscape configuration through the activity's controller, read by
            // reflection from its shadow.
            getField<ActivityController<*>>(shadowOf(it), "controller").configurationChange(turned)
        }
        compose.waitForIdle()
        waitFor("Check for updates")
    }

    @Test fun announcementToggle() {
        launchAsHost(); tap("My account")
        tap("Email me news")
        compose.waitUntil(15_000) { synchronized(server.data) { !host.announcements } }
        compose.waitUntil(15_000) { runCatching { compose.onNode(isToggleable()).assertIsOff() }.isSuccess }
    }

    @Test fun manualUpdateCheck() {
        launchAsHost(); tap("My account")
        tap("Check for updates")
        waitFor("You're up to date")
        tap("OK")
        // Nothing listens on port 1 of localhost, so the check fails.
        System.setProperty("whodunit.updateUrl", "http://127.0.0.1:1")
        tap("Check for updates")
        waitFor("Update check failed")
        System.setProperty("whodunit.updateUrl", server.url)
        // Version 17 is treated as newer than the installed build, so Try again finds an update.
        server.versionCode = 17
        tap("Try again")
        waitFor("Update available")
    }

    @Test fun installDownloadsUpdate() {
        // Lets the app request package installs, so Install now goes on to download.
        shadowOf(ctx.packageManager).setCanRequestPackageInstalls(true)
        server.versionCode = 17
        launch()
        tap("Install now")
        fun started(): Intent? { var i: Intent? = null; scenario!!.onActivity { i = shadowOf(it).peekNextStartedActivity() }; return i }
        compose.waitUntil(15_000) { started()?.action == Intent.ACTION_VIEW }
        val apk = File(ctx.cacheDir, "updates/whodunit.apk")
        assertTrue(apk.length() > 0)
        // The VIEW intent must point at the downloaded APK through the app's FileProvider
        // authority.
        assertEquals(FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", apk), started()!!.data)
    }

    @Test fun silentCheckOnResume() {
        launch()
        waitFor("I have an invite link")
        server.versionCode = 17
        scenario!!.moveToState(State.STARTED)
        // Passing back through STARTED to RESUMED triggers the resume hook, which runs the silent
        // check.
        scenario!!.moveToState(State.RESUMED)
        waitFor("Update available")
    }

    @Test fun gamesImPlaying() {
        seed(HOST_EMAIL)
        launchAsHost(); tap("Games I'm playing")
        waitFor("Supper Club · Not started yet")
    }

    @Test fun accountSoundCuePlays() {
        val seen = mutableListOf<DataSource>()
        // Records each data source handed to a MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider { seen += it; ShadowMediaPlayer.MediaInfo() }
        synchronized(server.data) { host.soundSeq = 5; host.sound = "old" }
        launchAsHost()
        waitFor("Your dashboard")
        compose.waitUntil(30_000) {
            // Each poll bumps soundSeq to a new value with sound chime, so the app sees a fresh
            // cue and plays it.
            synchronized(server.data) { host.soundSeq++; host.sound = "chime" }
            seen.isNotEmpty()
        }
        // The cue is played from the server's sounds path as a WAV named after the sound.
        assertEquals(DataSource.toDataSource("${server.url}/sounds/chime.wav"), seen[0])
    }
}
