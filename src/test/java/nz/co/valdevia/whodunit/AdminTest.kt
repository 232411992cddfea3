/*
 * UI tests of the admin console, each one running MainActivity signed in as the admin against a
 * fresh StubServer. Tests seed server.data directly while holding its lock, since the server reads
 * the same objects from its own thread. They then act through the UI by visible text and use until
 * to poll the data until the server has applied the change. The party helper builds a ready party
 * whose guests are flagged fake, optionally already in the voting phase. pick, toggle and set
 * target dropdown items, switches and text fields where the base class's click and type would
 * match the wrong node.
 */
package nz.co.valdevia.whodunit

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.Guest
import stubs.Party
import stubs.Review
import stubs.StubData
import stubs.StubServer.Companion.OWNED_THEME_ID
import stubs.StubServer.Companion.UNOWNED_THEME_ID
import stubs.User
import stubs.accuse
import stubs.start

class AdminTest : AppTest() {
    /**
     * The server's live data object; every read or write from the test synchronises on it.
     */
    private val d get() = server.data

    /** A ready party of six fake guests on [theme]; [vote] starts it at the accusation phase. */
    private fun party(theme: String = OWNED_THEME_ID, vote: Boolean = false): Party = synchronized(d) {
        // The party belongs to the first seeded user and is flagged as a test party.
        val p = Party("pL", d.users[0].id, theme, "Live Test", null, null, isTest = true)
        // Takes the first six non-child characters, so a theme with fewer of them gives a smaller
        // party. Each guest is already accepted and cast.
        d.theme(theme)!!.def.characters.filter { !it.child }.take(6).forEachIndexed { i, c ->
            p.guests += Guest("g$i", "tok$i", "Fake $i", "f$i@x.invalid", isFake = true).apply { rsvp = "accepted"; characterKey = c.key }
        }
        p.status = "ready"
        d.parties += p
        // start moves the party into play, then phaseIndex 3 jumps it straight to the accusation
        // phase.
        if (vote) { d.start(p); p.phaseIndex = 3 }
        // Returns the same object the server holds, so tests can watch its fields change as the UI
        // acts.
        p
    }

    private fun console() { launchAsAdmin(); click("Admin console") }
    /**
     * Waits up to 15 s, checking cond against the data under its lock on each poll.
     */
    private fun until(cond: StubData.() -> Boolean) = compose.waitUntil(15_000) { synchronized(d) { d.cond() } }
    /**
     * Replaces the whole field text, unlike type, which appends.
     */
    private fun set(label: String, text: String) { waitFor(label); compose.onNodeWithText(label).performTextReplacement(text) }
    private fun node(text: String) = compose.onNodeWithText(text)
    /** Clicks the clickable node whose text is exactly [text] (dialog buttons, dropdown items). */
    private fun pick(text: String) {
        waitFor(text)
        // The text must match exactly and the node must be clickable. This skips a plain label
        // with the same words, and because a dropdown's current value is itself clickable, pick on
        // it reopens the menu.
        compose.onAllNodes(hasText(text) and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }
    /**
     * Acts on the first toggleable node on screen, so it only reaches the intended switch while
     * that switch comes first.
     */
    private fun toggle() { compose.onAllNodes(isToggleable())[0].performSemanticsAction(SemanticsActions.OnClick) }
    /**
     * Looked up by email on each call, so it finds nothing once that account's email has been
     * changed.
     */
    private fun host() = d.userByEmail(stubs.StubServer.HOST_EMAIL)

    @Test fun consoleCountsPartiesDeleteAndTestParty() {
        val p = party()
        synchronized(d) { d.reviews += Review("r1", p.id, "g0", "Gus", 4, null, null) }
        console()
        waitFor("Themes (2)"); waitFor("Reviews — 1 pending"); waitFor("Live Test")
        click("🗑️")
        pick("Delete")
        waitGone("Live Test")
        until { parties.isEmpty() }
        click("Select…"); pick("Murder at Marlowe Manor")
        click("Create test party")
        waitFor("READY · NOT STARTED")
        // With no count entered, the created test party is expected to hold eight guests.
        until { parties.single().isTest && parties.single().guests.size == 8 }
    }

    @Test fun testPartyNeedsThemeAndAGuestCountInRange() {
        console()
        waitFor("Create test party"); node("Create test party").assertIsNotEnabled()
        click("Select…"); pick("Murder at Marlowe Manor")
        set("Guest count", "99x")
        node("99").assertExists()
        click("Create test party")
        // 99 is outside 1 to 12, so the server-side form shows the range message instead of
        // creating a party.
        waitFor("Pick 1 to 12 guests.")
        set("Guest count", "")
        // Clearing the count disables the button again.
        node("Create test party").assertIsNotEnabled()
    }

    @Test fun themePublishToggleAndResync() {
        // Emptying syncedAt first means a non-empty value afterwards can only come from the Resync
        // call.
        synchronized(d) { d.themes[0].syncedAt = "" }
        console(); click("Themes (2)")
        waitFor("Published"); toggle()
        waitFor("Draft")
        until { !themes[0].isPublished }
        click("Resync")
        until { themes[0].syncedAt.isNotEmpty() }
    }

    @Test fun approveReview() {
        synchronized(d) { d.reviews += Review("r1", party().id, "g0", "Gus", 4, "Grand night", null) }
        console(); click("Reviews — 1 pending")
        // The review's switch is the first toggleable node here; flipping it moves the review from
        // Pending to Approved.
        waitFor("Grand night"); waitFor("Pending"); toggle()
        waitFor("Approved")
        until { reviews[0].approved }
    }

    @Test fun userDetailSaveResetSoundAndDelete() {
        console(); click("Users"); click("Harriet Host")
        waitFor("host@example.com")
        set("Name", "Hattie Host"); set("Email", "hattie@example.com"); click("Save")
        until { userByEmail("hattie@example.com")?.name == "Hattie Host" }
        click("Reset link")
        waitFor("A new sign-in link was sent.")
        until { outbox.last().to == "hattie@example.com" }
        click("💨")
        until { userByEmail("hattie@example.com")?.sound == "fart" }
        // After the host is deleted, only the admin is left, and the admin's own account offers no
        // delete.
        click("Delete account"); pick("Delete")
        waitFor("Ada Admin"); waitGone("Hattie")
        until { users.size == 1 }
        click("Ada Admin"); waitFor("admin@example.com · admin")
        node("Delete account").assertIsNotEnabled()
    }

    @Test fun grantTierAndDeletePurchase() {
        console(); click("Users"); click("Harriet Host")
        waitFor("Grant"); node("Grant").assertIsNotEnabled()
        click("Select…"); pick("Murder at Marlowe Manor"); click("Grant")
        waitFor("Harriet Host already owns that tier.")
        // The first pick reopens the dropdown through its current value, and the second chooses
        // the theme not yet owned.
        pick("Murder at Marlowe Manor"); pick("Treachery on the Tide"); click("Grant")
        waitFor("comp")
        until { ownedTiers(host()!!.id, UNOWNED_THEME_ID) == listOf("small") }
        // Clicks the first 🗑️, which deletes the $29.00 purchase of the owned theme.
        click("🗑️")
        waitGone("\$29.00")
        until { purchases.none { it.themeId == OWNED_THEME_ID } }
    }

    @Test fun liveStartAdvanceScore() {
        val p = party()
        console(); click("Live Test")
        // Each button moves the status line on: ready to active at arrival, then discovery, then
        // completed once scored.
        click("Start"); waitFor("ACTIVE · ARRIVAL")
        click("Advance phase"); waitFor("ACTIVE · DISCOVERY")
        click("Score & reveal"); waitFor("COMPLETED · DISCOVERY")
        until { p.revealed }
        node("Advance phase").assertDoesNotExist()
    }

    @Test fun liveVoteAsFakeGuestAndSounds() {
        val p = party(vote = true)
        // Giving guest 0 the host's email ties that guest to the host's account, whose sound field
        // the later checks read.
        synchronized(d) { p.guests[0].email = stubs.StubServer.HOST_EMAIL }
        // The vote target is guest 1's character, chosen by its display name.
        val target = d.theme(OWNED_THEME_ID)!!.def.character(p.guests[1].characterKey)!!.name
        console(); click("Live Test")
        waitFor("Vote as this guest"); click("Select…"); pick(target)
        waitFor("Change vote")
        until { p.guests[0].accusation == p.guests[1].characterKey }
        click("React")
        until { host()!!.sound == "fart" }
        click("Send a sting")
        until { host()!!.sound == "death-march" }
    }

    @Test fun eliminationPanelPostsNextActionAndShowsErrors() {
        // On the unowned theme the voting phase is an elimination round, which has no plain phase
        // advance.
        val p = party(UNOWNED_THEME_ID, vote = true)
        console(); click("Live Test")
        waitFor("VOTING — ROUND 1 OF 3")
        node("Advance phase").assertDoesNotExist()
        click("Close voting & tally")
        // Tallying with no votes reports the message and leaves the stage as it was.
        waitFor("Nobody has voted yet.")
        // One vote is cast directly in the data, so the next tally has something to count.
        synchronized(d) { d.accuse(p, p.guests[0], p.guests[1].characterKey) }
        click("Close voting & tally")
        waitFor("Carry out the sentence")
        until { p.stage == "sentenced" }
    }

    @Test fun emailAllUsers() {
        console(); click("Email all users")
        waitFor("Goes to 2 accounts"); waitFor("None yet.")
        // A message of only spaces still leaves the test send disabled.
        type("Subject", "News"); type("Message (blank line between paragraphs)", "  ")
        node("Send test to me").assertIsNotEnabled()
        type("Message (blank line between paragraphs)", "Hello {name}")
        // The preview fills {name}, here with "there".
        waitFor("Preview"); waitFor("Hello there")
        click("Send test to me")
        waitFor("Test sent to admin@example.com.")
        until { outbox.any { it.subject == "[Test] News" } }
        click("Send to 2 users")
        // The confirmation is case-sensitive: "send" keeps the button disabled, and the exact
        // "SEND" enables it.
        type("Type SEND", "send"); node("Email 2 users now").assertIsNotEnabled()
        set("Type SEND", "SEND"); node("Email 2 users now").assertIsEnabled()
        // Adding a user after the confirmation showed two makes the server refuse the send because
        // the audience is now three.
        val extra = User("uX", "Ned", "ned@x.example", "pw", isAdmin = false, verified = true)
        synchronized(d) { d.users += extra }
        click("Email 2 users now")
        waitFor("The audience changed to 3")
        // With the extra user removed the count matches again, so the same button now sends to
        // both accounts.
        synchronized(d) { d.users -= extra }
        click("Email 2 users now")
        waitFor("Sent to all 2 accounts.")
        waitFor("2/2 sent")
        assertEquals(2, synchronized(d) { d.outbox.count { it.subject == "News" } })
    }
}
