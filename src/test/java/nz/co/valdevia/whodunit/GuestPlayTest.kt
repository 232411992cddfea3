/*
 * UI tests of the guest side of a party: RSVP, sign-in, the live game, voting, reviews, sound cues
 * and the phone check. Each test calls open, which builds the party "Gala" in server.data under
 * its lock, invites guest G0 and launches MainActivity from the mailed link. Later state changes
 * go through set, which edits the data and then moves the compose clock past the screen's 4 s poll
 * so the screen reloads. on runs any query against the data under the same lock.
 */
package nz.co.valdevia.whodunit

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions.OnClick
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.ClueInst
import stubs.Guest
import stubs.Party
import stubs.StubData
import stubs.StubServer.Companion.HOST_EMAIL
import stubs.StubServer.Companion.OWNED_THEME_ID
import stubs.StubServer.Companion.UNOWNED_THEME_ID
import stubs.User
import stubs.advance
import stubs.charName
import stubs.cue
import stubs.invite
import stubs.score
import stubs.start

class GuestPlayTest : AppTest() {
    private val d get() = server.data
    /**
     * Set by open, so each test must call open before touching p or me.
     */
    private lateinit var p: Party
    /**
     * The guest the tests play as is always G0.
     */
    private val me get() = p.guests[0]
    private val pw = "guestpw12"
    /**
     * Runs q with the data as receiver while holding its lock and returns the result.
     */
    private fun <T> on(q: StubData.() -> T) = synchronized(d) { d.q() }

    /**
     * Party "Gala" of six cast guests G0..G5 (all accepted but G0, who has [rsvp]) at [status]; G0 has a
     * login when [login] and is signed in when [signedIn]. [edit] adjusts it, then G0's mailed link (+[suffix]) opens.
     */
    private fun open(status: String = "ready", th: String = OWNED_THEME_ID, rsvp: String = "accepted", login: Boolean = true,
                     signedIn: Boolean = login, suffix: String = "", edit: Party.() -> Unit = {}) {
        // All seeding happens inside one locked block, so the server never sees a half-built
        // party.
        val link = on {
            p = Party("pP", userByEmail(HOST_EMAIL)!!.id, th, "Gala", "Hall", null).also { parties += it }
            // Six non-child characters are cast onto G0 to G5, all accepted at first.
            theme(th)!!.def.characters.filter { !it.child }.take(6).forEachIndexed { i, c ->
                p.guests += Guest("g$i", "tk$i", "G$i", "g$i@x.example").apply { characterKey = c.key; this.rsvp = "accepted" }
            }
            // G0's RSVP is applied, and the party is made ready before any status change.
            me.rsvp = rsvp; p.status = "ready"
            // "active" starts the game, "completed" starts and scores it, and any other status is
            // set as given.
            when (status) { "active" -> start(p); "completed" -> { start(p); score(p) }; else -> p.status = status }
            // The login account uses positional flags: not an admin, verified.
            if (login) users += User("uG", "G0", me.email, pw, false, true)
            // edit runs after the invitation is sent, and the link comes from the last mail in the
            // outbox, which is that invitation.
            invite(p, me); p.edit(); outbox.last().link
        }
        // Signing in before launch stores a session that the app restores when it starts.
        if (signedIn) signedInAs(me.email, pw)
        // The suffix is appended to the invite link path, e.g. "/check" opens the phone test.
        launch("https://www.app.example$link$suffix")
    }

    /** Changes the stand-in's state and lets the 4 s poll pick it up. */
    private fun set(edit: StubData.() -> Unit) { on(edit); compose.mainClock.advanceTimeBy(4_100) }
    /**
     * Matches clickable nodes by substring, so a label with the same words is not counted as a
     * button.
     */
    private fun buttons(t: String) = compose.onAllNodes(hasText(t, substring = true) and hasClickAction())
    private fun tap(t: String) {
        waitFor(t)
        buttons(t)[0].run { runCatching { performScrollTo() }; performSemanticsAction(OnClick) }
        compose.waitForIdle()
    }
    private fun myName() = on { charName(p, me.characterKey)!! }

    @Test fun rsvpAcceptCreatesLoginThenDecline() {
        open(rsvp = "invited", login = false)
        // The password must be typed before Accept, which then also creates G0's login.
        type("Password (8+ characters)", pw); tap("Accept")
        waitFor("✓ You've accepted.")
        assertEquals("accepted", on { me.rsvp }); assertNotNull(on { userByEmail(me.email) })
        // After declining, the phone test entry is no longer shown.
        tap("Decline"); waitFor("You've declined."); waitGone("Test my phone")
        assertEquals("declined", on { me.rsvp })
    }

    @Test fun signInToPlay() {
        open("active", signedIn = false)
        tap("Sign in to play")
        type("Email", me.email); type("Password", pw); tap("Sign in")
        tap("Games I'm playing"); tap("Gala")
        waitFor("THE GAME IS ON"); waitFor(myName())
    }

    @Test fun activeGameShowsCharacterCluesAndCast() {
        // The extra clue is added after the invite, at the arrival phase.
        open("active") { clues = clues + ClueInst("cx", "arrival", null, "A bloody glove", null, null, true, null) }
        waitFor("THE GAME IS ON"); waitFor(myName()); waitFor("A bloody glove")
        tap("who's here?"); waitFor("played by G1")
    }

    @Test fun accuseThenCaseClosed() {
        // phaseIndex 3 opens the accusation screen.
        open("active") { phaseIndex = 3 }
        val culprit = on { charName(p, p.culprit)!! }
        waitFor("WHO DID IT?"); tap(culprit); tap("Submit accusation")
        waitFor("✓ Accusation submitted: $culprit")
        assertEquals(on { p.culprit }, on { me.accusation })
        // Scoring is done in the data; the next poll turns the screen to the results.
        set { score(p) }
        waitFor("CASE CLOSED"); waitFor("You got it right!"); waitFor("WHO GOT IT RIGHT")
        // Only G0 has accused anyone, so exactly one "Correct" appears.
        compose.onAllNodesWithText("Correct").assertCountEquals(1)
    }

    @Test fun eliminationVote() {
        // The unowned theme runs elimination voting, so the vote counter starts at 0 of 6.
        open("active", UNOWNED_THEME_ID) { phaseIndex = 3 }
        val other = on { charName(p, p.guests[1].characterKey)!! }
        waitFor("ROUND 1 — 0 OF 6 HAVE VOTED"); waitFor("ROUND 1 OF 3 — WHO WALKS THE PLANK?")
        tap(other); tap("Submit accusation")
        waitFor("✓ Vote submitted: $other"); waitFor("ROUND 1 — 1 OF 6 HAVE VOTED")
        // The vote is stored under round 1, keyed by G0's id.
        assertEquals(p.guests[1].characterKey, on { p.votes[1]?.get(me.id) })
    }

    @Test fun reviewWithRatingCommentAndPhotoPicker() {
        open("completed")
        waitFor("HOW WAS THE GAME?")
        // The fourth star gives the rating of 4 that the final check expects.
        compose.onAllNodesWithText("★")[3].performSemanticsAction(OnClick)
        type("Tell future hosts what made this game fun (optional)", "Great fun")
        tap("Add a photo")
        // The photo picker is launched as an ACTION_GET_CONTENT intent, which Robolectric records
        // on the activity.
        scenario!!.onActivity { assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(it).nextStartedActivity.action) }
        tap("Submit review"); waitFor("Thanks for your review!")
        assertEquals(4 to "Great fun", on { reviews.single().let { it.rating to it.comment } })
    }

    @Test fun soundCuesSkipTheFirstEffectThenPlayNewOnes() {
        val seen = mutableListOf<DataSource>()
        // Records the data source of every media player the app prepares, in order.
        ShadowMediaPlayer.setMediaInfoProvider { seen += it; ShadowMediaPlayer.MediaInfo() }
        open("active") { cue(this, "death") }
        waitFor("THE GAME IS ON")
        compose.waitUntil(15_000) { seen.isNotEmpty() }
        set { advance(p) }
        compose.waitUntil(15_000) { seen.size > 1 }
        // Exactly two sounds are expected, in this order, each at server.url + /sounds/<name>.wav.
        assertEquals(listOf("bugle", "death-march").map { DataSource.toDataSource("${server.url}/sounds/$it.wav") }, seen)
    }

    @Test fun phoneTestSixStepsThenFinish() {
        open(suffix = "/check")
        waitFor("✓ Signed in with your invited email")
        compose.onNodeWithText("Finish the steps above").assertIsNotEnabled()
        // The check counts live updates: each pass waits for the count, then moves the clock past
        // one poll.
        for (n in 1..2) { waitFor("$n of 3 updates"); compose.mainClock.advanceTimeBy(4_100) }
        waitFor("✓ Live updates reach this phone")
        // The remaining steps are tapped in order, and the test practice vote is the last of them.
        tap("I heard it"); tap("Tap to reveal"); tap("Got it"); tap("Lady Rehearsal"); tap("Cast practice vote")
        tap("Finish test"); waitFor("✓ Your phone is ready.")
        // Finishing records that the sound worked and when the check was done.
        assertEquals(true, on { me.soundOk }); assertNotNull(on { me.setupCheckedAt })
    }

    @Test fun notInThisGame() {
        // A guest who is only invited sees this once the game is active.
        open("active", rsvp = "invited", login = false)
        waitFor("You're not in this game")
    }

    @Test fun invitationBranches() {
        open("setup", rsvp = "invited", login = false)
        // While the party is in setup, there is no Accept button yet.
        waitFor("Check back when the game starts"); buttons("Accept").assertCountEquals(0)
        set { p.status = "ready" }
        tap("Accept"); waitFor("Choose a password (8+")
        // Tapping Accept without a password only asks for one; the RSVP stays invited.
        assertEquals("invited", on { me.rsvp })
        set { me.rsvp = "accepted" }
        waitFor("Create your login to play")
        set { users += User("uG", "G0", me.email, pw, false, true) }
        waitFor("You already have an account"); waitGone("Create your login")
        // With the account gone, a child guest gets the parent or guardian sign-in instead of a
        // login prompt.
        set { users.removeAll { it.email == me.email }; me.child = true }
        waitFor("Parent / guardian sign in")
    }

    @Test fun signInToPlayBranchOrder() {
        open("active", signedIn = false) { me.child = true }
        // For a child guest the guardian prompt replaces the normal sign-in button.
        waitFor("Parent / guardian sign in"); buttons("Sign in to play").assertCountEquals(0)
        set { users.removeAll { it.email == me.email }; me.child = false; me.rsvp = "declined" }
        // A declined guest is turned away before any login form.
        waitFor("Only guests who accepted")
        set { me.rsvp = "accepted" }
        type("Password (8+ characters)", pw); tap("Create login")
        waitFor("THE GAME IS ON"); waitFor(myName())
    }

    @Test fun votingBannerByStage() {
        // Puts G0 under sentence in the elimination game, so the accusation form and the vote
        // counter are hidden.
        open("active", UNOWNED_THEME_ID) { phaseIndex = 3; stage = "sentenced"; sentenced = me.characterKey; sentencedVotes = 4 }
        waitFor("(G0) has been selected to walk the plank"); waitFor("That's you! You may object")
        buttons("Submit accusation").assertCountEquals(0); waitGone("HAVE VOTED")
        // Once executed, G0 is shown as having walked the plank.
        set { p.stage = "executed"; p.executed += me.characterKey!! }
        waitFor("THE SENTENCE IS CARRIED OUT"); waitFor("You have walked the plank."); waitFor("has been sent to their death")
        // A traitor win with the party completed shows the game-over banner.
        set { p.endgameWinner = "traitor"; p.revealed = true; p.status = "completed" }
        waitFor("GAME OVER"); waitFor("Nobody named the traitor")
    }

    /**
     * A signed-out guest opening the phone check is asked to sign in first, and live updates are
     * not tested yet.
     */
    @Test fun phoneTestBranches() {
        open(suffix = "/check", signedIn = false)
        waitFor("Sign in with the email your invitation was sent to"); waitGone("Live updates")
        set { p.status = "completed"; me.rsvp = "declined" }
        // The declined message is shown even though the party is also completed.
        waitFor("You've declined this invitation")
        set { me.rsvp = "accepted" }
        waitFor("This party has finished.")
    }
}
