// Stand-in for the app's backend and update server, for runs and tests on this machine; not the real service.
// This file: the game itself (casting, start, phases, clues, accusations, elimination votes, scoring)
// and the JSON views the app decodes (GameState, PartyDetail, HostVoting/GuestVoting).
package stubs

import java.time.Instant
import kotlinx.serialization.json.JsonObject

const val MAX_ROUNDS = 3

fun StubData.def(p: Party): ThemeDef = theme(p.themeId)!!.def

fun Party.players() = guests.filter { it.characterKey != null }
fun StubData.isChild(p: Party, g: Guest) = g.child || def(p).character(g.characterKey)?.child == true
/** Players who still take part in the accusation or vote: adults with a character, not yet executed. */
fun StubData.voters(p: Party) = p.players().filter { !isChild(p, it) && it.characterKey !in p.executed }
fun StubData.phase(p: Party) = def(p).phases.getOrNull(p.phaseIndex)
fun StubData.reached(p: Party, phaseKey: String): Boolean {
    if (p.status == "completed") return true
    val at = def(p).phases.indexOfFirst { it.key == phaseKey }
    return p.status == "active" && at >= 0 && p.phaseIndex >= at
}
fun StubData.isVoting(p: Party) = def(p).eliminationCopy != null
fun StubData.charName(p: Party, key: String?) = def(p).character(key)?.name
fun Party.holderOf(key: String?) = guests.firstOrNull { key != null && it.characterKey == key }

/** Sends every guest's phone a new cue (the app plays a bugle at position 0, tones after, plus the effect). */
fun cue(p: Party, sfx: String?) {
    p.guests.forEach { it.soundSeq++; it.sfx = sfx; it.soundPos = maxOf(p.phaseIndex, 0) }
}

// ── Casting ───────────────────────────────────────────────────────────────────

/** A random casting: child guests get child roles first, and at least one adult gets a culprit-eligible role. */
fun StubData.suggest(p: Party, childIds: Set<String>): Map<String, String> {
    val chars = def(p).characters
    val kids = p.guests.filter { it.id in childIds }
    val adults = p.guests.filter { it.id !in childIds }
    val adultChars = chars.filter { !it.child }.shuffled().toMutableList()
    val firstEligible = adultChars.indexOfFirst { it.eligible }
    if (adults.isNotEmpty() && adultChars.take(adults.size).none { it.eligible } && firstEligible >= 0) {
        adultChars.add(0, adultChars.removeAt(firstEligible))
    }
    val out = mutableMapOf<String, String>()
    adults.zip(adultChars).forEach { (g, c) -> out[g.id] = c.key }
    val left = chars.filter { it.child }.shuffled() + adultChars.drop(adults.size).sortedBy { it.eligible }
    kids.zip(left).forEach { (g, c) -> out[g.id] = c.key }
    return out
}

fun StubData.cast(p: Party, assignments: Map<String, String?>, childIds: Set<String>) {
    if (p.status != "setup" && p.status != "ready") fail(409, "The party has already started.")
    val def = def(p)
    if (p.guests.any { assignments[it.id].isNullOrBlank() }) fail(400, "Every guest needs a character.")
    val keys = p.guests.map { assignments.getValue(it.id)!! }
    if (keys.any { def.character(it) == null }) fail(400, "Unknown character.")
    if (keys.toSet().size != keys.size) fail(400, "Each character can only go to one guest.")
    val adultKeys = p.guests.filter { it.id !in childIds }.map { assignments.getValue(it.id)!! }
    if (adultKeys.none { def.character(it)!!.eligible && !def.character(it)!!.child }) {
        fail(400, "The cast needs at least one culprit-eligible character played by an adult.")
    }
    p.guests.forEach { g -> g.characterKey = assignments[g.id]; g.child = g.id in childIds }
}

fun StubData.invite(p: Party, g: Guest) {
    val link = "/play/${g.token}"
    mail(g.email, "You're invited to ${p.name}", "Hi ${g.name}, you're invited to ${p.name}. Open $link to reply.", link)
}

// ── The game ──────────────────────────────────────────────────────────────────

fun StubData.start(p: Party) {
    when (p.status) {
        "setup" -> fail(409, "Assign characters and send invites first.")
        "active", "completed" -> fail(409, "The party has already started.")
    }
    val def = def(p)
    val adults = p.guests.filter { it.rsvp == "accepted" && it.characterKey != null && !isChild(p, it) }
    val suspects = adults.filter { def.character(it.characterKey)!!.eligible }
    if (suspects.isEmpty()) fail(409, "No accepted adult guest holds a culprit-eligible character yet.")
    // Invites that were never accepted get no character.
    p.guests.filter { it.rsvp != "accepted" }.forEach { it.characterKey = null }
    val culprit = suspects.random()
    p.culprit = culprit.characterKey
    p.accomplice = if (adults.size >= 8) suspects.filter { it !== culprit }.randomOrNull()?.characterKey else null
    val innocents = adults.filter { it.characterKey != p.culprit && it.characterKey != p.accomplice }
    p.finderId = innocents.firstOrNull()?.id
    val holders = innocents.filter { it.id != p.finderId }.ifEmpty { innocents }
    var turn = 0
    fun holder(notKey: String?) = holders.filter { it.characterKey != notKey }.takeIf { it.isNotEmpty() }?.let { it[turn++ % it.size].id }
    val culpritName = def.character(p.culprit)!!.name
    val evidence = def.evidence.map {
        ClueInst(nextId("cl"), it.phase, it.category, it.text.replace("{culprit}", culpritName),
            it.explanation.replace("{culprit}", culpritName), holder(null), evidence = true, implicates = culpritName)
    }
    val herrings = adults.filter { it.characterKey != p.culprit && def.character(it.characterKey)!!.eligible }.map {
        val name = def.character(it.characterKey)!!.name
        ClueInst(nextId("cl"), def.phases.first().key, null, def.herring.replace("{name}", name), null,
            holder(it.characterKey), evidence = false, implicates = name)
    }
    p.clues = herrings + evidence
    p.guests.forEach { it.accusation = null }
    p.status = "active"
    p.phaseIndex = 0
    cue(p, null)
}

fun StubData.advance(p: Party) {
    if (p.status != "active") fail(409, "The party isn't running.")
    val phases = def(p).phases
    if (p.phaseIndex >= phases.lastIndex) fail(409, "This is the last phase — reveal the solution.")
    p.phaseIndex++
    cue(p, when (phases[p.phaseIndex].key) { "discovery" -> "death"; "accusation" -> "deeper"; else -> null })
}

/** Reveal & score: the party ends and everyone sees the solution. */
fun StubData.score(p: Party) {
    if (p.status != "active") fail(409, "Only a running party can be scored.")
    if (isVoting(p) && p.endgameWinner == null) p.endgameWinner = if (p.culprit in p.executed) "crew" else "traitor"
    p.revealed = true
    p.status = "completed"
    cue(p, "deeper")
}

fun StubData.accuse(p: Party, g: Guest, key: String?) {
    if (p.status != "active" || phase(p)?.key != "accusation") fail(409, "Accusations open in the final phase.")
    if (g.characterKey == null) fail(403, "You're not playing in this game.")
    if (isChild(p, g)) fail(403, "Child roles don't vote.")
    if (key == null || p.players().none { it.characterKey == key }) fail(400, "Pick someone who is in this game.")
    if (isVoting(p)) {
        if (p.endgameWinner != null || p.stage != "open") fail(409, "Voting is closed.")
        if (g.characterKey in p.executed) fail(403, "You're out of the game.")
        if (key == g.characterKey || key in p.executed) fail(400, "Pick someone else.")
        p.votes.getOrPut(p.round) { mutableMapOf() }[g.id] = key
    } else {
        g.accusation = key
    }
}

fun StubData.decided(p: Party) = p.culprit in p.executed || p.round >= MAX_ROUNDS || voters(p).size <= 2

/** The host's next step in the elimination rounds: tally → execute → next-round … → end. */
fun StubData.nextAction(p: Party): Pair<String, String>? {
    if (p.status != "active" || !isVoting(p) || phase(p)?.key != "accusation" || p.endgameWinner != null) return null
    return when (p.stage) {
        "open" -> "tally" to "Close voting & tally"
        "sentenced" -> "execute" to (def(p).eliminationCopy?.get("carryOutButton") as? String ?: "Carry out the sentence")
        else -> if (decided(p)) "end" to "Reveal the outcome" else "next-round" to "Start round ${p.round + 1}"
    }
}

fun StubData.votingAction(p: Party, action: String?) {
    val next = nextAction(p)?.first ?: fail(409, "There is no vote to run right now.")
    if (action != next) fail(409, "Can't $action now; next is $next.")
    when (action) {
        "tally" -> {
            val alive = voters(p).map { it.characterKey }.toSet()
            val ballots = (p.votes[p.round] ?: emptyMap()).filter { (gid, key) -> voters(p).any { it.id == gid } && key in alive }
            if (ballots.isEmpty()) fail(409, "Nobody has voted yet.")
            val counts = ballots.values.groupingBy { it }.eachCount()
            val top = counts.values.max()
            p.sentenced = counts.filterValues { it == top }.keys.random() // a tie is decided at random
            p.sentencedVotes = top
            p.stage = "sentenced"
        }
        "execute" -> {
            p.executed += p.sentenced!!
            p.stage = "executed"
            cue(p, "death")
        }
        "next-round" -> {
            p.round++
            p.stage = "open"
            p.sentenced = null
        }
        "end" -> {
            p.endgameWinner = if (p.culprit in p.executed) "crew" else "traitor"
            p.revealed = true
            p.status = "completed"
            cue(p, "deeper")
        }
    }
}

/** Players who voted for the traitor in every round held. */
fun StubData.shrewd(p: Party) = p.players().filter { g ->
    !isChild(p, g) && p.votes.isNotEmpty() && (1..p.round).all { r -> p.votes[r]?.get(g.id) == p.culprit }
}

fun StubData.results(p: Party): List<JsonObject> {
    if (p.status != "completed") return emptyList()
    val shrewd = shrewd(p)
    return p.players().filter { !isChild(p, it) }.map {
        obj("guestName" to it.name, "wasCorrect" to if (isVoting(p)) it in shrewd else it.accusation == p.culprit)
    }
}

// ── Views ─────────────────────────────────────────────────────────────────────

fun StubData.endgame(p: Party): JsonObject? {
    val winner = p.endgameWinner ?: return null
    val traitor = charName(p, p.culprit) ?: ""
    val player = p.holderOf(p.culprit)?.name
    val who = traitor + (player?.let { " ($it)" } ?: "")
    return obj(
        "winner" to winner,
        "headline" to if (winner == "crew") "The traitor is unmasked!" else "The traitor got away with it!",
        "body" to if (winner == "crew") "$who was the traitor — and walked the plank. The crew keeps the ship."
        else "After ${p.round} round(s) the crew never caught $who. The navy's gold sails with the traitor.",
        "traitorName" to traitor, "traitorPlayerName" to player,
        "shrewdPlayerNames" to shrewd(p).map { it.name },
    )
}

private fun StubData.execution(p: Party): Triple<String?, String?, String?> {
    if (p.stage != "executed" || p.sentenced == null) return Triple(null, null, null)
    val name = charName(p, p.sentenced)!!
    val guilty = p.sentenced == p.culprit
    val copy = def(p).eliminationCopy ?: emptyMap()
    val verdict = (copy[if (guilty) "guiltyVerdict" else "innocentVerdict"] as? String)
        ?: if (guilty) "A GUILTY pirate has been sent to their death — the traitor is no more!" else "An INNOCENT pirate has been sent to their death."
    val verse = "The plank is long and the sea is deep; $name goes down to Davy Jones to sleep."
    val mermaid = if (guilty) null else "The mermaids take pity on $name: they may still watch, but no longer vote."
    return Triple(verse, mermaid, verdict)
}

fun StubData.hostVoting(p: Party): JsonObject? {
    val copy = def(p).eliminationCopy ?: return null
    val (verse, mermaid, verdict) = execution(p)
    val next = nextAction(p)
    return obj(
        "copy" to copy, "round" to p.round, "maxRounds" to MAX_ROUNDS, "stage" to p.stage,
        "nextAction" to next?.first, "nextActionLabel" to next?.second,
        "sentencedName" to charName(p, p.sentenced), "sentencedPlayerName" to p.holderOf(p.sentenced)?.name,
        "executionVerse" to verse, "mermaidNote" to mermaid, "executionVerdictText" to verdict,
        "executedNames" to p.executed.map { charName(p, it) }, "endgame" to endgame(p),
    )
}

fun StubData.guestVoting(p: Party, g: Guest): JsonObject? {
    val copy = def(p).eliminationCopy ?: return null
    val (verse, mermaid, verdict) = execution(p)
    val alive = g.characterKey != null && g.characterKey !in p.executed
    val open = p.status == "active" && phase(p)?.key == "accusation" && p.stage == "open" && p.endgameWinner == null
    val ballots = p.votes[p.round] ?: emptyMap()
    return obj(
        "copy" to copy, "round" to p.round, "maxRounds" to MAX_ROUNDS, "stage" to p.stage,
        "sentenced" to p.sentenced?.let { obj("characterName" to charName(p, it), "playerName" to p.holderOf(it)?.name, "votes" to p.sentencedVotes) },
        "youAreSentenced" to (g.characterKey != null && g.characterKey == p.sentenced),
        "youAreExecuted" to (g.characterKey != null && g.characterKey in p.executed),
        "youCanVote" to (open && alive && !isChild(p, g)),
        "executionVerse" to verse, "mermaidNote" to mermaid,
        "executionVerdict" to p.sentenced?.takeIf { p.stage == "executed" }?.let { if (it == p.culprit) "guilty" else "innocent" },
        "executionVerdictText" to verdict,
        "executedNames" to p.executed.map { charName(p, it) },
        "voters" to voters(p).map { obj("name" to it.name, "submitted" to (it.id in ballots)) },
        "endgame" to endgame(p),
    )
}

/** What one guest's phone shows ([full]: everything, as for the admin's live view). */
fun StubData.gameState(p: Party, g: Guest, viewer: User?, full: Boolean = false): JsonObject {
    val def = def(p)
    val started = p.status == "active" || p.status == "completed"
    val hasLogin = userByEmail(g.email) != null
    val child = isChild(p, g)
    val authorised = full || (viewer != null && viewer.email.equals(g.email, ignoreCase = true))
    val me = def.character(g.characterKey)
    val state = mutableMapOf<String, Any?>(
        "guestName" to g.name, "partyName" to p.name, "venue" to p.venue, "partyStatus" to p.status,
        "rsvpStatus" to g.rsvp, "rsvpMessage" to g.message,
        "canCreateLogin" to (!hasLogin && !child && !g.isFake), "hasLogin" to (hasLogin && !authorised),
        "loginRequired" to (started && me != null && !authorised), "childRole" to child,
        "mysteryType" to def.mysteryType,
    )
    if (!started || me == null || !authorised) return obj(state)
    val phase = phase(p)
    val inPlay = p.players()
    val ballot = if (isVoting(p)) p.votes[p.round]?.get(g.id) else g.accusation
    val review = reviews.firstOrNull { it.guestId == g.id }
    state += mapOf(
        "currentPhase" to phase?.let { obj("key" to it.key, "label" to it.label, "guestNotice" to it.guestNotice) },
        "character" to obj(
            "name" to me.name, "occupation" to me.occupation, "publicBio" to me.bio, "privateBackstory" to me.backstory,
            "secrets" to listOf(me.secret),
            "relationships" to listOf(obj("characterKey" to me.tieKey, "characterName" to def.character(me.tieKey)?.name, "description" to me.tie)),
        ),
        "isMurderer" to (me.key == p.culprit), "isAccomplice" to (me.key == p.accomplice),
        "partnerName" to when (me.key) { p.culprit -> charName(p, p.accomplice); p.accomplice -> charName(p, p.culprit); else -> null },
        "suggestedDiversion" to p.clues.firstOrNull { !it.evidence }?.takeIf { me.key == p.culprit }
            ?.let { obj("clueContent" to it.content, "implicatesName" to it.implicates) },
        "myAlibi" to obj("hasAlibi" to (me.alibi != null && me.key != p.culprit), "text" to me.alibi),
        "clues" to p.clues.filter { reached(p, it.phase) && (it.holderId == null || it.holderId == g.id) }
            .map { obj("id" to it.id, "content" to it.content, "category" to it.category) },
        "castList" to inPlay.map { obj("key" to it.characterKey, "name" to charName(p, it.characterKey)) },
        "castDirectory" to def.characters.map { c ->
            val player = p.holderOf(c.key)
            obj("key" to c.key, "name" to c.name, "occupation" to c.occupation, "publicBio" to c.bio,
                "inPlay" to (player != null), "playerName" to player?.name)
        } + obj("key" to "victim", "name" to def.victimName, "publicBio" to def.victimBio, "inPlay" to false),
        "myAccusationCharacterKey" to ballot,
        "canReview" to (p.status == "completed"),
        "myReview" to review?.let { obj("rating" to it.rating, "comment" to it.comment, "hasPhoto" to (it.photo != null), "isApproved" to it.approved) },
        "soundCue" to g.soundSeq.takeIf { it > 0 }?.let { obj("seq" to it, "sfx" to g.sfx, "pos" to g.soundPos) },
        "voting" to guestVoting(p, g),
    )
    if (reached(p, "discovery")) {
        state += mapOf(
            "victimName" to def.victimName, "solutionHowItHappened" to def.howItHappened,
            "solutionWeapon" to def.weapon, "solutionLocation" to def.location,
            "bodyFinderName" to p.guests.firstOrNull { it.id == p.finderId }?.let { charName(p, it.characterKey) },
            "foundBodyItems" to def.foundItems.takeIf { g.id == p.finderId },
        )
    }
    if (p.revealed) {
        state += mapOf(
            "solutionRevealed" to true, "murdererName" to charName(p, p.culprit),
            "murdererMotive" to def.character(p.culprit)?.motive, "accompliceName" to charName(p, p.accomplice),
            "solutionEvidence" to evidence(p),
            "myAccusationResult" to g.accusation?.takeIf { !isVoting(p) }?.let { obj("wasCorrect" to (it == p.culprit)) },
            "scoreboard" to results(p),
        )
    }
    return obj(state)
}

fun StubData.evidence(p: Party) = p.clues.filter { it.evidence }.map {
    obj("content" to it.content, "explanation" to it.explanation,
        "holderName" to p.guests.firstOrNull { g -> g.id == it.holderId }?.let { g -> charName(p, g.characterKey) })
}

fun StubData.hostGuest(p: Party, g: Guest) = obj(
    "id" to g.id, "name" to g.name, "email" to g.email, "rsvpStatus" to g.rsvp, "rsvpMessage" to g.message,
    "characterName" to charName(p, g.characterKey), "isChildGuest" to isChild(p, g),
    "setupCheck" to if (g.setupSentAt == null && g.setupCheckedAt == null) null else obj(
        "sentAt" to g.setupSentAt, "checkedAt" to g.setupCheckedAt, "platform" to g.platform, "soundOk" to g.soundOk),
)

/** The host's view of a party (PartyDetail). */
fun StubData.partyDetail(p: Party, viewer: User): JsonObject {
    val def = def(p)
    val seat = p.guests.firstOrNull { it.email.equals(viewer.email, ignoreCase = true) }
    val ballots = p.votes[p.round] ?: emptyMap()
    val started = p.status == "active" || p.status == "completed"
    return obj(
        "id" to p.id, "mySeatToken" to seat?.token, "canDelete" to (viewer.id == p.hostId || viewer.isAdmin),
        "mySeatCharacter" to charName(p, seat?.characterKey),
        "name" to p.name, "venue" to p.venue, "status" to p.status, "currentPhaseKey" to phase(p)?.key,
        "themeTitle" to def.title, "mysteryType" to def.mysteryType,
        "phases" to def.phases.mapIndexed { i, ph ->
            obj("key" to ph.key, "label" to ph.label, "order" to i + 1, "hostScript" to ph.hostScript)
        },
        "victimReveal" to if (!reached(p, "discovery")) null else obj(
            "victimName" to def.victimName, "howItHappened" to def.howItHappened, "weapon" to def.weapon,
            "location" to def.location, "bodyFinderName" to p.guests.firstOrNull { it.id == p.finderId }?.let { charName(p, it.characterKey) }),
        "solutionSummary" to if (!p.revealed) null else obj(
            "murdererName" to charName(p, p.culprit), "murdererMotive" to def.character(p.culprit)?.motive,
            "accompliceName" to charName(p, p.accomplice), "evidence" to evidence(p)),
        "accusationProgress" to if (!started) emptyList() else voters(p).map {
            obj("id" to it.id, "name" to it.name, "submitted" to if (isVoting(p)) it.id in ballots else it.accusation != null)
        },
        "guests" to p.guests.map { hostGuest(p, it) },
        "availableCharacters" to def.characters.filter { c -> p.guests.none { it.characterKey == c.key } }
            .map { obj("id" to it.key, "name" to it.name, "occupation" to it.occupation) },
        "results" to results(p),
        "reviews" to reviews.filter { it.partyId == p.id }.map {
            obj("guestName" to it.guestName, "rating" to it.rating, "comment" to it.comment, "isApproved" to it.approved)
        },
        "voting" to hostVoting(p),
    )
}

fun StubData.setupCheckInfo(p: Party, g: Guest, viewer: User?) = obj(
    "guestName" to g.name, "partyName" to p.name, "partyStatus" to p.status, "rsvpStatus" to g.rsvp,
    "canTest" to ((p.status == "setup" || p.status == "ready") && g.rsvp != "declined" && !isChild(p, g)),
    "signedIn" to (viewer != null),
    "signedInAsGuest" to (viewer != null && viewer.email.equals(g.email, ignoreCase = true)),
    "signedInEmail" to viewer?.email,
    "serverTime" to Instant.now().toString(),
    "status" to obj("sentAt" to g.setupSentAt, "checkedAt" to g.setupCheckedAt, "platform" to g.platform, "soundOk" to g.soundOk),
)
