/*
 * Drives the host's party page through Compose tests: starting and advancing phases, the reveal,
 * the elimination endgame, broadcasts and the actions on each guest card. open builds the party p
 * in server.data and navigates to it. set changes p later and advances the test clock so the
 * page's polling shows the change. on reads the data under the same lock. input and count find
 * nodes by their order or text on the whole screen, so a layout change can shift which field a
 * test types into. mysteryCopy is also checked directly.
 */
package nz.co.valdevia.whodunit

import androidx.compose.ui.semantics.SemanticsActions.OnClick
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.Guest
import stubs.Party
import stubs.StubData
import stubs.StubServer.Companion.HOST_EMAIL
import stubs.StubServer.Companion.OWNED_THEME_ID
import stubs.StubServer.Companion.UNOWNED_THEME_ID
import stubs.start

/** 320dp wide: a text field in a dialog never idles on wider Robolectric screens (robolectric#8460). */
class PartyTest : AppTest() {
    /**
     * A getter, so each use reads server.data at call time.
     */
    private val d get() = server.data
    /**
     * Assigned only by open; using it before open throws.
     */
    private lateinit var p: Party

    /** Opens from the dashboard a [status] party "Gala" of six cast guests G0..G5 on [theme]; [edit] then adjusts it. */
    private fun open(status: String = "ready", theme: String = OWNED_THEME_ID, rsvp: String = "accepted", edit: Party.() -> Unit = {}) {
        synchronized(d) {
            p = Party("pP", d.userByEmail(HOST_EMAIL)!!.id, theme, "Gala", "Hall", null)
            // Takes the theme's first six non-child characters in order, so every guest is an
            // adult and G0 gets the first. For the owned theme that is lady-marlowe, which
            // inviteSomeoneElseForADeclinedGuest expects.
            d.theme(theme)!!.def.characters.filter { !it.child }.take(6).forEachIndexed { i, c ->
                p.guests += Guest("g$i", "tk$i", "G$i", "g$i@x.example").apply { characterKey = c.key; this.rsvp = rsvp }
            }
            // edit runs after the guests and status are set, so it can override either before the
            // party is added to d.
            p.status = status; p.edit(); d.parties += p
        }
        // Waits for the status in upper case, for example ready shows as STATUS: READY.
        launchAsHost(); click("Gala"); waitFor("STATUS: ${p.status.uppercase()}")
    }

    /** Changes the party on the stand-in and lets the 4 s poll pick it up. */
    private fun set(edit: Party.() -> Unit) { synchronized(d) { p.edit() }; compose.mainClock.advanceTimeBy(4_100) }
    /**
     * Runs a query on the data under its lock and returns the result, as in on { p.status }.
     */
    private fun <T> on(q: StubData.() -> T) = synchronized(d) { d.q() }
    /**
     * Uses substring matching and asserts the exact number of matching nodes.
     */
    private fun count(text: String, n: Int) = compose.onAllNodesWithText(text, substring = true).assertCountEquals(n)
    private fun gone(text: String) = count(text, 0)
    /** Clicks the last clickable node whose text is exactly [text] (dialog buttons, dropdown items). */
    private fun last(text: String) {
        waitFor(text)
        // Matches the text exactly, not as a substring, so longer labels containing the same word
        // are skipped.
        compose.onAllNodes(hasText(text) and hasClickAction()).onLast().performSemanticsAction(OnClick)
        compose.waitForIdle()
    }
    /**
     * Counts every editable field on screen, so indices depend on the layout. In emailOneGuest the
     * dialog's fields are 2 and 3 because the broadcast subject and body come first.
     */
    private fun input(i: Int, text: String) =
        compose.onAllNodes(hasSetTextAction())[i].run { runCatching { performScrollTo() }; performTextInput(text) }

    @Test fun startAdvanceRevealAndScore() {
        open()
        click("Start the party"); waitFor("Phase 1 of 4")
        // Writing G0's accusation straight into the data gives 1 of 6 submitted, and after the
        // reveal one Correct among the Incorrect.
        on { p.guests[0].accusation = p.culprit }
        // Phases 2, 3 and 4 each take one advance.
        for (i in 2..4) { click("Advance to next phase"); waitFor("Phase $i of 4") }
        waitFor("ACCUSATIONS: 1 OF 6 SUBMITTED")
        click("Reveal solution & score")
        waitFor("STATUS: COMPLETED"); waitFor("The murderer was"); waitFor("Correct"); waitFor("Incorrect")
        assertEquals("completed", on { p.status })
    }

    @Test fun eliminationPanelPostsEachNextAction() {
        open(theme = UNOWNED_THEME_ID) {
            // Starts the game directly in the data and jumps to phase 3, where this theme shows
            // the voting panel.
            d.start(this); phaseIndex = 3
            // Every guest's vote under key 1 names the culprit, so all votes are in and the tally
            // finds the culprit guilty.
            votes[1] = guests.associate { it.id to culprit!! }.toMutableMap()
        }
        waitFor("ALL VOTES SUBMITTED!")
        click("Close voting & tally"); click("Carry out the sentence")
        waitFor("GUILTY"); click("Reveal the outcome")
        waitFor("The traitor is unmasked!"); waitFor("GAME OVER"); waitFor("Shrewd pirates: G0"); waitFor("The traitor was")
        // The crew wins once the traitor is unmasked.
        assertEquals("crew", on { p.endgameWinner })
    }

    @Test fun hostControlsFollowStatusAndPhase() {
        open(status = "setup", theme = UNOWNED_THEME_ID)
        // In setup only the prep controls show, with no start button.
        waitFor("Host prep"); waitFor("Assign characters & send invites"); gone("Start the party")
        set { status = "ready"; d.start(this); phaseIndex = 2 }
        waitFor("Advance to next phase"); gone("Host prep"); gone("Reveal solution")
        set { phaseIndex = 3 }
        waitFor("Close voting & tally"); waitFor("VOTES: 0 OF 6 SUBMITTED")
        // While voting is open, neither advancing nor revealing is offered.
        gone("Advance to next phase"); gone("Reveal solution")
        set { status = "completed"; endgameWinner = "traitor" }
        // Once completed, every host control for phases and voting is gone.
        waitFor("GAME OVER"); gone("Close voting"); gone("Reveal solution"); gone("Advance")
    }

    @Test fun broadcastToTheCast() {
        // G5 is replaced by a guest marked isFake with an .invalid address, whom the broadcast
        // cannot reach.
        open { guests[5] = Guest("g5", "tk5", "G5", "g5@x.invalid", isFake = true).also { it.characterKey = "lookout" } }
        input(0, "News"); input(1, "Hi {name}")
        click("Send ▶ to the cast")
        // 5 of 6 are sent, and the one failure is named.
        waitFor("SENT: 5/6"); waitFor("COULDN'T REACH: G5")
        assertEquals(5, on { outbox.count { it.subject == "News" } })
        // Replacing G5 with a reachable guest makes the next send reach all six. After sending,
        // the subject text no longer appears.
        set { guests[5] = Guest("g5", "tk5", "G5", "g5@x.example") }
        click("Send ▶ to the cast")
        waitFor("SENT: 6/6"); gone("COULDN'T REACH"); gone("News")
    }

    @Test fun failedActionsShowTheServerError() {
        open(rsvp = "invited")
        // With every guest still invited, no accepted adult holds a culprit-eligible character, so
        // the server refuses to start and its message is shown.
        click("Start the party"); waitFor("No accepted adult guest holds a culprit-eligible character yet.")
        click("Add guest"); type("Email", "zed@x.example"); last("Add")
        // The server rejects the nameless guest, and the dialog stays open behind its error.
        waitFor("Give the guest a name."); waitFor("Add a guest")
    }

    @Test fun deletePartyBehindTheDialog() {
        open()
        // The first DELETE PARTY opens the dialog, and last confirms with the dialog's button.
        click("DELETE PARTY"); last("DELETE")
        waitFor("No parties yet.")
        assertTrue(on { parties.isEmpty() })
    }

    @Test fun acceptAndDeclineForGuests() {
        open(rsvp = "invited")
        click("Accept for them"); waitFor("ACCEPTED")
        click("Decline for them"); waitFor("DECLINED")
        // Both clicks hit G0's card, the first match on screen, so G0 ends declined and G1 stays
        // invited.
        assertEquals(listOf("declined", "invited"), on { p.guests.take(2).map { it.rsvp } })
    }

    @Test fun editEmailAndResend() {
        open()
        click("Edit email / resend")
        // The edit dialog has the only field labelled Email.
        compose.onNodeWithText("Email").performTextReplacement("new@x.example")
        click("Save & resend"); waitGone("Email for G0"); waitFor("new@x.example")
        assertTrue(on { p.guests[0].email == "new@x.example" && outbox.any { it.to == "new@x.example" } })
    }

    @Test fun removeGuest() {
        open()
        // The first Remove belongs to G0's card; last confirms in the dialog.
        click("Remove"); waitFor("Remove G0?"); last("Remove")
        waitGone("G0")
        assertEquals(5, on { p.guests.size })
    }

    @Test fun emailOneGuest() {
        open()
        click("Email G1"); waitFor("Message")
        // Indices 2 and 3 are the dialog's fields, after the broadcast fields at 0 and 1.
        input(2, "Psst"); input(3, "Hi")
        last("Send"); waitGone("Psst")
        assertEquals(listOf("g1@x.example"), on { outbox.filter { it.subject == "Psst" }.map { it.to } })
    }

    @Test fun sendPhoneTestToOneAndAll() {
        open()
        compose.onAllNodesWithText("Send phone test")[0].performSemanticsAction(OnClick)
        waitFor("Phone test sent."); waitFor("Resend phone test")
        click("Send phone test to everyone"); waitFor("Phone test sent to 6 addresses.")
        // Seven emails: one from the single send, plus six from the send to everyone.
        assertEquals(7, on { outbox.count { it.subject.startsWith("Test your phone") } })
    }

    @Test fun guestCardsShowPhoneStatusAndLinksByGuest() {
        open {
            // G1 has finished its phone check on android without sound, G2 is a child, G3 declined
            // and G4 was sent a test. G0 and G5 keep the defaults.
            guests[1].apply { setupCheckedAt = "2025-01-02T10:00:00Z"; platform = "android"; soundOk = false }
            guests[2].child = true; guests[3].rsvp = "declined"; guests[4].setupSentAt = "2025-01-03T10:00:00Z"
        }
        waitFor("Phone ready (2025-01-02, app) — couldn't hear sound"); waitFor("Phone test sent 2025-01-03, not done yet")
        count("Phone not tested", 2); count("Send phone test", 3); count("Resend phone test", 2); count("Invite someone else", 1)
        // Only declined G3 gets Accept for them and Invite someone else, and it is the one card
        // without Decline for them. Every guest keeps an Email button.
        count("Accept for them", 1); count("Decline for them", 5); count("Email G", 6)
    }

    @Test fun inviteSomeoneElseForADeclinedGuest() {
        open { guests[0].rsvp = "declined" }
        click("Invite someone else"); type("Name", "Nora"); type("Email", "nora@x.example")
        click("Send invite"); waitGone("Invite someone else as"); waitFor("nora@x.example")
        // The new guest takes over declined G0's character, lady-marlowe.
        assertTrue(on { p.guests.single { it.name == "Nora" }.characterKey == "lady-marlowe" && outbox.any { it.to == "nora@x.example" } })
    }

    @Test fun addGuestWithACharacter() {
        open(status = "setup")
        click("Add guest"); type("Name", "Zed"); type("Email", "zed@x.example")
        click("Select…"); last("Tom Ashby")
        last("Add"); waitGone("Add a guest"); waitFor("zed@x.example")
        // Tom Ashby is the character stored under the gardener key.
        assertEquals("gardener", on { p.guests.last().characterKey })
    }

    @Test fun mysteryCopyByType() {
        assertEquals(listOf("thief", "traitor", "murderer", "murderer", "murderer"),
            listOf("theft", "betrayal", "murder", "heist", null).map { mysteryCopy(it).culprit })
        assertTrue("Ann knows what you took," in mysteryCopy("theft").accompliceRevealToCulprit("Ann"))
        assertTrue("Ann knows what you did," in mysteryCopy("betrayal").accompliceRevealToCulprit("Ann"))
    }
}
