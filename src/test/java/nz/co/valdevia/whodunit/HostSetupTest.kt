/*
 * Drives the host screens through Compose UI tests: the dashboard, the new-party form, character
 * assignment and theme checkout. Each test seeds or reads server.data only inside synchronized(d),
 * launches the app, clicks through with the helpers and then asserts both the visible text and the
 * resulting data. The helpers depend on order. launchAsHost must come before click or pick, and
 * guests fills rows top to bottom so that the i-th Email field belongs to guest i. tierForCount
 * and tierLabel are also checked directly as plain functions.
 */
package nz.co.valdevia.whodunit

import android.app.Application
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions.OnClick
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.Guest
import stubs.Party
import stubs.Purchase
import stubs.Review
import stubs.StubServer.Companion.HOST_EMAIL
import stubs.StubServer.Companion.OWNED_THEME_ID
import stubs.StubServer.Companion.UNOWNED_THEME_ID

class HostSetupTest : AppTest() {
    /**
     * A getter, so each use reads server.data at call time rather than once when the test instance
     * is built.
     */
    private val d get() = server.data
    /**
     * The !! throws if the seeded data has no user with HOST_EMAIL.
     */
    private fun host() = d.userByEmail(HOST_EMAIL)!!
    private fun node(text: String) = compose.onNodeWithText(text)

    /** A setup party of six guests G0..G5; [cast] gives G0-G3 the first four characters and G5 the page boy. */
    private fun party(cast: Boolean = false): Party = synchronized(d) {
        val p = Party("pH", host().id, OWNED_THEME_ID, "Garden Gala", "The Hall", null)
        // Indexed by guest number. G4's null leaves one guest without a character, which is why
        // the assign tests start with Save disabled.
        val keys = listOf("lady-marlowe", "butler", "doctor", "nephew", null, "page")
        // Ids g0..g5 and tokens tk0..tk5 follow the index. apply runs before the guest is added,
        // so characterKey is already set on the stored object.
        repeat(6) { i -> p.guests += Guest("g$i", "tk$i", "G$i", "g$i@x.example").apply { if (cast) characterKey = keys[i] } }
        d.parties += p
        // Returns the live object, so later assertions on p.guests see what the app saved into it.
        p
    }

    /** Clicks the last clickable node containing [text] (a dropdown item, above its picker). */
    private fun pick(text: String) {
        waitFor(text)
        // The click action filter skips plain labels that carry the same text. Firing OnClick as a
        // semantics action works without the item being on screen.
        compose.onAllNodes(hasText(text, substring = true) and hasClickAction()).onLast().performSemanticsAction(OnClick)
        // Lets the dropdown close and recompose before the next lookup.
        compose.waitForIdle()
    }

    /** Clicks "Create party" without scrolling (scrolling past a focused field can loop in performScrollTo). */
    private fun create() { node("Create party").performSemanticsAction(OnClick); compose.waitForIdle() }

    /**
     * The form starts with one guest row, so a row is added only for indices above 0. For example,
     * guests(5..8) after newParty(5) clicks four more times, making nine rows.
     */
    private fun guests(r: IntRange) = r.forEach { i ->
        if (i > 0) click("+ Add guest")
        // Field labels are 1-based ("Guest 1 name" for i = 0), while names are 0-based.
        type("Guest ${i + 1} name", "G$i")
        // Every email field is labelled Email, so index i picks guest i's row. runCatching ignores
        // a failed scroll so the typing still happens.
        compose.onAllNodesWithText("Email")[i].run { runCatching { performScrollTo() }; performTextInput("g$i@x.example") }
    }

    /**
     * Stops before Create party so tests can check validation first.
     */
    private fun newParty(n: Int) {
        launchAsHost(); click("+ New party")
        click("Select…"); pick("Murder at Marlowe Manor")
        type("Party name", "Garden Gala"); type("Venue (where guests show up)", "The Hall")
        guests(0 until n)
    }

    private fun openAssign() {
        // Needs a party named Garden Gala already in d, as party() makes. It waits for the assign
        // screen's legend before any picker is touched.
        launchAsHost(); click("Garden Gala"); click("Assign characters & send invites"); waitFor("★ = can be the culprit")
    }

    /** Guest [i]'s character picker (buttons: "‹ Back", then one picker per guest). */
    private fun picker(i: Int) = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[i + 1]

    @Test fun dashboardShowsOwnedThemesAndParties() {
        party()
        launchAsHost()
        waitFor("3 of 3 plays remaining"); waitFor("6–9 players")
        waitFor("Murder at Marlowe Manor · 6 guests")
        // A plain host gets no Admin console entry, unlike the admin in the next test.
        node("Admin console").assertDoesNotExist()
        click("Garden Gala")
        waitFor("STATUS: SETUP")
    }

    @Test fun adminDashboardHasTheConsoleEntry() {
        launchAsAdmin()
        waitFor("No themes owned yet."); waitFor("No parties yet.")
        click("Admin console")
        waitFor("Email all users")
    }

    @Test fun newPartyIsCreatedAndOpens() {
        newParty(6)
        create()
        waitFor("STATUS: SETUP"); waitFor("Garden Gala")
        synchronized(d) {
            val p = d.parties.single()
            // The saved party keeps the typed name and the theme picked from the dropdown.
            assertEquals(listOf("Garden Gala", OWNED_THEME_ID), listOf(p.name, p.themeId))
            // Guests are stored in form order.
            assertEquals((0..5).map { "G$it" }, p.guests.map { it.name })
        }
    }

    @Test fun newPartyNeedsSixToTwentyFivePlayersAnOwnedTierPlaysAndADate() {
        synchronized(d) {
            // This gives the other theme a small-tier purchase, and the next line uses up 3 of its
            // plays. Switching to that theme therefore shows 0 plays remaining and blocks
            // creation.
            d.purchases += Purchase("puT", host().id, UNOWNED_THEME_ID, "small", 2400, false)
            d.playsUsed[host().id to UNOWNED_THEME_ID] = 3
        }
        newParty(5)
        waitFor("5 guests · parties need 6–25 guests"); node("Create party").assertIsNotEnabled()
        // Counting the host turns 5 into 6, the bottom of the 6–9 tier, which enables Create
        // party.
        click("I'm playing too")
        waitFor("6 guests · needs the 6–9 players tier"); node("Create party").assertIsEnabled()
        // "soon" is not in the date format. Create then shows an error and saves nothing, as
        // asserted next.
        type("Date & time, e.g. 2026-10-25 18:00 (optional)", "soon")
        create()
        waitFor("Use the date format")
        assertTrue(synchronized(d) { d.parties.isEmpty() })
        // The picker shows the theme name followed by " ("; clicking it reopens the theme list.
        click("Murder at Marlowe Manor ("); pick("Treachery on the Tide")
        waitFor("0 plays remaining"); node("Create party").assertIsNotEnabled()
        click("Treachery on the Tide ("); pick("Murder at Marlowe Manor")
        // Adds G5..G8. Nine guests plus the host make 10, which falls in the 10–15 tier and
        // disables Create party again.
        guests(5..8)
        waitFor("10 guests · needs the 10–15 players tier"); node("Create party").assertIsNotEnabled()
    }

    @Test fun assignShuffleSwapChildAndSendInvites() {
        val p = party()
        openAssign()
        // Guests from party() have no characters yet, so saving is blocked.
        node("Save & send invites").assertIsNotEnabled()
        // Flags G0 as a child. The later check that G1 holds a child character relies on the
        // shuffle giving one to G0 before the swap moves it to G1.
        click("Child (no phone)")
        click("Shuffle")
        // Shuffle fills every picker, so no Select… placeholder is left.
        waitGone("Select…")
        picker(1).performSemanticsAction(OnClick); pick("(swap with G0)")
        click("Save & send invites")
        waitFor("STATUS: READY")
        synchronized(d) {
            assertTrue(p.guests[0].child)
            assertTrue(d.theme(OWNED_THEME_ID)!!.def.character(p.guests[1].characterKey)!!.child)
            // After the swap, all six guests still hold distinct characters.
            assertEquals(6, p.guests.mapNotNull { it.characterKey }.toSet().size)
            // One invite email per guest.
            assertEquals(6, d.outbox.count { it.subject == "You're invited to Garden Gala" })
        }
    }

    @Test fun assignSwapsHoldersAndCountsChildRoles() {
        party(cast = true)
        openAssign()
        node("Save & send invites").assertIsNotEnabled()
        val box = compose.onAllNodes(isToggleable())
        // G5 holds the page character, so its child box starts on, and clicking it leaves it on.
        box[5].assertIsOn(); box[5].performSemanticsAction(OnClick); box[5].assertIsOn()
        // Giving G4 the character G1 held leaves G1 empty, so Save stays disabled until G1 picks
        // another.
        picker(4).performSemanticsAction(OnClick); pick("Jenkins Hale ★ (swap with G1)")
        picker(1).assert(hasText("Select…")); node("Save & send invites").assertIsNotEnabled()
        picker(1).performSemanticsAction(OnClick); pick("Mrs. Dorothy Bell")
        node("Save & send invites").assertIsEnabled()
        // A swap trades characters both ways: G0 gets G2's, and G2 gets G0's, as the next line
        // checks.
        picker(0).performSemanticsAction(OnClick); pick("Dr. Imogen Pryce ★ (swap with G2)")
        picker(0).assert(hasText("Dr. Imogen Pryce ★")); picker(2).assert(hasText("Lady Agatha Marlowe ★"))
        // Whether the Heads up warning appears depends on the character the ticked guest holds:
        // none for G0 here, and one for G1.
        box[0].performSemanticsAction(OnClick); compose.waitForIdle()
        compose.onNodeWithText("Heads up", substring = true).assertDoesNotExist()
        box[1].performSemanticsAction(OnClick)
        waitFor("Heads up")
    }

    @Test fun tierBoundariesAndLabels() {
        // Counts 6–9 map to small, 10–15 to medium and 16–25 to large. The values just outside, 5
        // and 26, give null.
        assertEquals(listOf(null, "small", "small", "medium", "medium", "large", "large", null),
            listOf(5, 6, 9, 10, 15, 16, 25, 26).map(::tierForCount))
        // A key with no known tier, such as xl, is returned unchanged.
        assertEquals(listOf("6–9 players", "10–15 players", "16–25 players", "xl"),
            listOf("small", "medium", "large", "xl").map(::tierLabel))
    }

    @Test fun themesFromDashboardCheckoutOpensWebAndTierStaysUnowned() {
        launchAsHost(); click("Browse themes")
        waitFor("from \$29.00"); click("Treachery on the Tide")
        // The medium tier needs small, which is not yet in the cart, so Checkout is disabled.
        waitFor("NEEDS SMALLER"); node("Checkout").assertIsNotEnabled()
        // The $24.00 button adds the small tier to the cart, which clears the NEEDS SMALLER
        // notice.
        click("\$24.00")
        waitFor("In cart"); waitGone("NEEDS SMALLER")
        // Taking small out of the cart takes medium, which needs it, out too.
        click("\$39.00"); compose.waitUntil(15_000) { compose.onAllNodesWithText("In cart").fetchSemanticsNodes().size == 2 }
        click("In cart"); waitFor("NEEDS SMALLER"); node("Checkout").assertIsNotEnabled()
        click("\$24.00")
        waitFor("In cart"); waitGone("NEEDS SMALLER")
        click("Checkout")
        // Robolectric's shadow records activities started from the application, here the browser
        // intent for checkout.
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        compose.waitUntil(15_000) { app.peekNextStartedActivity() != null }
        // Exactly one checkout is recorded, holding only the small tier.
        val id = synchronized(d) { d.checkouts.single().also { assertEquals(listOf("small"), it.tiers) }.id }
        assertEquals("${server.url}/checkout/$id", app.nextStartedActivity.dataString)
        synchronized(d) {
            // Adds an earlier party on this theme with an approved review, so the refreshed theme
            // page has a review to show.
            d.parties += Party("pR", host().id, UNOWNED_THEME_ID, "Old", null, null)
            d.reviews += Review("r1", "pR", "g", "Gus", 5, "Loved it", null, approved = true)
        }
        click("I've paid — refresh")
        waitFor("Loved it")
        // Refreshing without a completed payment shows the review but no OWNED badge, and no tier
        // is recorded as owned.
        node("OWNED").assertDoesNotExist()
        assertTrue(synchronized(d) { d.ownedTiers(host().id, UNOWNED_THEME_ID).isEmpty() })
    }

    @Test fun signedOutBrowsesThemesAndMustSignInToBuy() {
        launch(); click("Browse themes")
        waitFor("from \$24.00"); click("Murder at Marlowe Manor")
        // Signed-out users get Sign in to buy in place of Checkout, and it leads to the sign-in
        // screen.
        waitFor("Sign in to buy"); node("Checkout").assertDoesNotExist()
        click("Sign in to buy")
        waitFor("Trust this device")
    }
}
