// Stand-in for the app's backend and update server, for runs and tests on this machine; not the real service.
// This file: the in-memory state (accounts, purchases, parties, guests, reviews, outbox) and the seed catalog.
package stubs

import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit

/** A signed-up account. Every account can host; admins also see the console. */
class User(val id: String, var name: String, var email: String, var password: String, var isAdmin: Boolean, var verified: Boolean) {
    var announcements = true
    var soundSeq = 0
    var sound: String? = null
    var lastSeen = ""
    var usesAndroid = false
}

/** A tier of a theme owned by a user: bought, or granted by an admin (comp). */
class Purchase(val id: String, val userId: String, val themeId: String, val tier: String, val amountCents: Int, val isComp: Boolean)

/** A started web checkout. The stand-in takes no payments, so it stays "unpaid" and owns nothing. */
class Checkout(val id: String, val userId: String, val themeId: String, val tiers: List<String>, val amountCents: Int) {
    val status = "unpaid"
}

class CharacterDef(
    val key: String, val name: String, val occupation: String, val eligible: Boolean, val child: Boolean,
    val bio: String, val backstory: String, val secret: String, val alibi: String?, val motive: String,
    val tieKey: String, val tie: String,
)

class PhaseDef(val key: String, val label: String, val hostScript: String, val guestNotice: String)

/** A clue about the culprit; `{culprit}` is filled in with the culprit's character name when the party starts. */
class ClueDef(val phase: String, val category: String?, val text: String, val explanation: String)

class ThemeDef(
    val id: String, val slug: String, val title: String, val tagline: String, val description: String,
    val genre: String, val difficulty: String, val mysteryType: String, val durationMinutes: Int,
    val prices: Map<String, Int>, val originalPrices: Map<String, Int>?,
    val victimName: String, val victimBio: String, val howItHappened: String, val weapon: String, val location: String,
    val foundItems: List<String>, val phases: List<PhaseDef>, val characters: List<CharacterDef>,
    val evidence: List<ClueDef>, val herring: String,
    /** Elimination wording (EliminationCopy fields); non-null makes the last phase a voting game. */
    val eliminationCopy: Map<String, Any>? = null,
) {
    val minPlayers = 6
    val maxPlayers get() = characters.size
    val clueCount get() = evidence.size + characters.count { it.eligible }
    fun character(key: String?) = characters.firstOrNull { it.key == key }
}

/** A catalog entry: its content (re-read from the catalog on resync) and whether it is on sale. */
class Theme(var def: ThemeDef, var isPublished: Boolean = true) {
    val id get() = def.id
    var syncedAt: String = now()
}

class Guest(val id: String, val token: String, var name: String, var email: String, val isFake: Boolean = false) {
    var rsvp = "invited"
    var message: String? = null
    var characterKey: String? = null
    var child = false
    var accusation: String? = null
    var setupSentAt: String? = null
    var setupCheckedAt: String? = null
    var platform: String? = null
    var soundOk: Boolean? = null
    var soundSeq = 0
    var sfx: String? = null
    var soundPos = 0
}

/** A clue dealt at the start: held privately by one guest, or announced to all (holder null). */
class ClueInst(val id: String, val phase: String, val category: String?, val content: String, val explanation: String?,
               val holderId: String?, val evidence: Boolean, val implicates: String?)

class Review(val id: String, val partyId: String, val guestId: String, val guestName: String, val rating: Int,
             val comment: String?, val photo: String?, var approved: Boolean = false, val createdAt: String = now())

class Party(val id: String, var hostId: String, val themeId: String, var name: String, var venue: String?,
            val scheduledAt: String?, val isTest: Boolean = false) {
    var status = "setup"
    var phaseIndex = -1
    val guests = mutableListOf<Guest>()
    var culprit: String? = null
    var accomplice: String? = null
    var finderId: String? = null
    var clues = listOf<ClueInst>()
    var revealed = false
    // Elimination voting (themes with an eliminationCopy).
    var round = 1
    var stage = "open"
    var sentenced: String? = null
    var sentencedVotes = 0
    val executed = mutableListOf<String>()
    /** round → guest id → accused character key */
    val votes = mutableMapOf<Int, MutableMap<String, String>>()
    var endgameWinner: String? = null
    val createdAt = now()
}

class Mail(val to: String, val subject: String, val body: String, val link: String? = null, val at: String = now())

class Announcement(val id: String, val subject: String, val message: String, val sentByEmail: String,
                   val recipientCount: Int, val sentCount: Int, val failedCount: Int, val createdAt: String = now())

fun now(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

private val random = SecureRandom()
fun newToken(len: Int = 24): String {
    val chars = "abcdefghijkmnopqrstuvwxyz23456789"
    return (1..len).map { chars[random.nextInt(chars.length)] }.joinToString("")
}

/** All the stand-in's state, seeded. Callers hold its lock (the server does per request). */
class StubData {
    val users = mutableListOf<User>()
    val purchases = mutableListOf<Purchase>()
    val checkouts = mutableListOf<Checkout>()
    val themes = Catalog.themes().map { Theme(it) }.toMutableList()
    val parties = mutableListOf<Party>()
    val reviews = mutableListOf<Review>()
    val announcements = mutableListOf<Announcement>()
    /** Every email the service would have sent, newest last. */
    val outbox = mutableListOf<Mail>()
    /** session id → user id */
    val sessions = mutableMapOf<String, String>()
    /** email-link token → (purpose, user id) */
    val links = mutableMapOf<String, Pair<String, String>>()
    /** (user id, theme id) → plays used up by creating parties */
    val playsUsed = mutableMapOf<Pair<String, String>, Int>()
    private var seq = 0
    fun nextId(prefix: String) = prefix + (++seq)

    init {
        users += User(nextId("u"), "Ada Admin", StubServer.ADMIN_EMAIL, StubServer.ADMIN_PASSWORD, isAdmin = true, verified = true)
        val host = User(nextId("u"), "Harriet Host", StubServer.HOST_EMAIL, StubServer.HOST_PASSWORD, isAdmin = false, verified = true)
        users += host
        purchases += Purchase(nextId("pu"), host.id, StubServer.OWNED_THEME_ID, "small", themes.first().def.prices.getValue("small"), isComp = false)
    }

    fun user(id: String?) = users.firstOrNull { it.id == id }
    fun userByEmail(email: String?) = users.firstOrNull { it.email.equals(email?.trim(), ignoreCase = true) }
    fun theme(id: String?) = themes.firstOrNull { it.id == id }
    fun party(id: String?) = parties.firstOrNull { it.id == id }
    fun guestByToken(token: String): Pair<Party, Guest>? =
        parties.firstNotNullOfOrNull { p -> p.guests.firstOrNull { it.token == token }?.let { p to it } }

    fun ownedTiers(userId: String, themeId: String) =
        purchases.filter { it.userId == userId && it.themeId == themeId }.map { it.tier }.distinct()
            .sortedBy { TIERS.indexOf(it) }

    /** Each owned tier allows [PLAYS_PER_TIER] parties of the theme. */
    fun playsAllowed(userId: String, themeId: String) = PLAYS_PER_TIER * purchases.count { it.userId == userId && it.themeId == themeId }
    fun playsRemaining(userId: String, themeId: String) =
        playsAllowed(userId, themeId) - (playsUsed[userId to themeId] ?: 0)

    fun mail(to: String, subject: String, body: String, link: String? = null) {
        outbox += Mail(to, subject, body, link)
    }

    /** A one-off link (verify email, reset password) mailed to [user]. */
    fun mailLink(user: User, purpose: String, subject: String): String {
        val token = newToken()
        links[token] = purpose to user.id
        val link = "/api/auth/$purpose?token=$token"
        mail(user.email, subject, "Hi ${user.name}, follow this link: $link", link)
        return link
    }

    companion object {
        val TIERS = listOf("small", "medium", "large")
        const val PLAYS_PER_TIER = 3
        fun tierLabel(t: String) = when (t) { "small" -> "6–9 players"; "medium" -> "10–15 players"; "large" -> "16–25 players"; else -> t }
        fun tierMin(t: String) = when (t) { "small" -> 6; "medium" -> 10; else -> 16 }
        fun tierForCount(n: Int) = when (n) { in 6..9 -> "small"; in 10..15 -> "medium"; in 16..25 -> "large"; else -> null }
    }
}

/** The seed catalog: two themes, a classic murder and a pirate betrayal played out by elimination votes. */
object Catalog {
    private fun ch(key: String, name: String, occupation: String, flags: String, bio: String, backstory: String,
                   secret: String, alibi: String?, motive: String, tieKey: String, tie: String) =
        CharacterDef(key, name, occupation, 'E' in flags, 'C' in flags, bio, backstory, secret, alibi, motive, tieKey, tie)

    fun themes(): List<ThemeDef> = listOf(manor(), tide())

    private fun manor() = ThemeDef(
        id = StubServer.OWNED_THEME_ID, slug = "marlowe-manor", title = "Murder at Marlowe Manor",
        tagline = "A stormy night, a cruel lord and a will about to change.",
        description = "Lord Edmund Marlowe has gathered family and hangers-on for a weekend at the manor, and hinted he will rewrite his will before Sunday.\n\nBy a quarter to eleven he is dead in the library. Everyone had a reason; one of you did it.",
        genre = "1920s country house", difficulty = "Easy", mysteryType = "murder", durationMinutes = 150,
        prices = mapOf("small" to 2900, "medium" to 4900, "large" to 6900), originalPrices = null,
        victimName = "Lord Edmund Marlowe", victimBio = "Master of Marlowe Manor: rich, cruel and fond of rewriting his will.",
        howItHappened = "Found slumped over his desk at a quarter to eleven, stabbed once while the gramophone played.",
        weapon = "a silver letter opener", location = "the library",
        foundItems = listOf("A new will, unsigned", "A cigarette end with a gold band", "The library key, bent"),
        phases = listOf(
            PhaseDef("arrival", "Drinks in the drawing room",
                "Welcome everyone in character and let them mingle and share their public bios. Nobody knows yet that anything is wrong.\n\nWhen the drinks run low, advance to the next phase.",
                "Mingle in character. Something feels off about tonight."),
            PhaseDef("discovery", "A scream from the library",
                "Read aloud: \"At a quarter to eleven a scream rang out from the library. Lord Marlowe lies dead at his desk.\"\n\nThe one who found him now has private items on their phone, and new clues arrive.",
                "Lord Marlowe has been found dead in the library. Check your clues."),
            PhaseDef("investigation", "Questions and alibis",
                "Let the guests question each other. They may share or hide their clues; the culprit may lie.",
                "Question the others. New clues have arrived."),
            PhaseDef("accusation", "J'accuse!",
                "Ask everyone to make their accusation on their phone. When all are in, reveal the solution and score.",
                "Make your accusation on your phone before time is up."),
        ),
        characters = listOf(
            ch("lady-marlowe", "Lady Agatha Marlowe", "The lady of the house", "E", "Elegant, icy, and married to Edmund for thirty joyless years.",
                "You married Edmund for the house and have endured him since. Lately he has been whispering about a divorce that would leave you with nothing.",
                "You have been selling the family silver to pay your bridge debts.", "I was in the conservatory with my orchids all evening.",
                "A divorce would have left her penniless.", "butler", "Trusts him with everything, including her debts."),
            ch("butler", "Jenkins Hale", "The butler", "E", "Impeccable, silent, and in service at the manor for twenty years.",
                "You have run this house for twenty years and know where every body is buried — figuratively, until tonight. His Lordship meant to pension you off.",
                "You have been quietly watering down his Lordship's brandy for years.", "I was decanting the port in the pantry.",
                "He was about to be dismissed without a pension.", "cook", "Has shared a pot of tea with her every night for twenty years."),
            ch("doctor", "Dr. Imogen Pryce", "The family physician", "E", "Brisk, clever, and the only person Lord Marlowe ever listened to.",
                "You have treated the family for a decade. Edmund found out about your gambling and has been blackmailing you for free house calls.",
                "You prescribed Edmund a sleeping draught far stronger than you should have.", null,
                "He was blackmailing her.", "lady-marlowe", "Treats her 'nerves' with suspicious regularity."),
            ch("nephew", "Captain Rupert Marlowe", "The nephew, late of the army", "E", "Dashing, loud and perpetually short of money.",
                "You are Edmund's heir — for now. He has threatened to cut you off over your debts at the card tables.",
                "You resigned your commission before they could court-martial you.", "I was playing billiards with anyone who'd bet against me.",
                "He was about to be written out of the will.", "heiress", "Has been courting her fortune all weekend."),
            ch("cook", "Mrs. Dorothy Bell", "The cook", "", "Round, cheerful and the best pastry cook in the county.",
                "You have fed this family for years and hear everything through the serving hatch.",
                "You overheard his Lordship shouting about a new will at dinner.", "I was in my kitchen with a pie in the oven.",
                "None worth killing for.", "page", "Slips him leftover tarts and gossip."),
            ch("artist", "Sebastian Vane", "The portrait painter", "E", "Charming, bohemian, and painting his Lordship's portrait.",
                "Edmund commissioned a portrait and then refused to pay, calling it a daub. You are broke and furious.",
                "The 'old master' in the hall is one of your forgeries.", null,
                "He was refusing to pay and threatening to expose a forgery.", "secretary", "Has been sketching her all weekend."),
            ch("secretary", "Miss Clara Finch", "Lord Marlowe's secretary", "E", "Neat, precise, and typist of every will he ever wrote.",
                "You know the contents of every will and every dirty secret. Tonight he dictated a new will — and then dismissed you.",
                "You have been copying his business letters to a rival.", "I was typing in the study until ten, then went to bed.",
                "He had found out she was selling his secrets.", "doctor", "Books her appointments and knows why she calls."),
            ch("vicar", "Reverend Amos Thorne", "The vicar", "", "Kindly, vague, and hoping for a donation to the church roof.",
                "Edmund promised the parish a new roof in his will, then laughed at you over dinner.",
                "You once saw something at the manor you swore never to repeat.", "I was in the chapel, praying for the roof.",
                "None worth killing for.", "cook", "Never misses her Sunday cake."),
            ch("heiress", "Vivienne Sterling", "The American heiress", "E", "Glamorous, rich, and new to English country weekends.",
                "You came to buy the manor. Edmund took your deposit and then refused to sell.",
                "Your fortune is far smaller than you let people believe.", null,
                "He had taken her money and refused to sell.", "nephew", "Enjoys his attention but suspects his motives."),
            ch("gardener", "Tom Ashby", "The gardener", "", "Weather-beaten, quiet, and always has mud on his boots.",
                "You tend the grounds and know every path between the house and the garden.",
                "You have been courting the kitchen maid behind the potting shed.", "I was checking the greenhouse in the storm.",
                "None worth killing for.", "lady-marlowe", "Grows her orchids."),
            ch("page", "Pip", "The page boy", "C", "Twelve, quick, and everywhere at once.",
                "You run errands all over the house and nobody notices you listening.",
                "You borrowed the library key this afternoon to look at the pictures in the big books.", "I was polishing boots under the stairs.",
                "None.", "cook", "Gets tarts from her when nobody is looking."),
            ch("niece", "Little Rosie Marlowe", "The youngest niece", "C", "Eight, curious, and fond of her uncle's gramophone.",
                "You sneak downstairs at night to listen to the gramophone records.",
                "You wound the gramophone in the library at half past ten.", "I was in bed, honestly.",
                "None.", "nephew", "Thinks her cousin Rupert is the most exciting person alive."),
        ),
        evidence = listOf(
            ClueDef("discovery", "means", "A mother-of-pearl glove button was caught on the letter opener's hilt. {culprit} was the only guest wearing gloves with such buttons tonight.",
                "It puts the weapon in {culprit}'s hand."),
            ClueDef("investigation", "opportunity", "The library clock stopped at 10:40 when the desk was knocked. At 10:35 {culprit} was seen slipping into the east corridor, which leads only to the library.",
                "{culprit} had the opportunity, and lied about where they were."),
            ClueDef("investigation", null, "A draft of the new will, in Lord Marlowe's hand: \"To {culprit} — nothing, and let them know why.\"",
                "{culprit} was about to lose everything."),
        ),
        herring = "{name} was heard arguing with Lord Marlowe in the hall before dinner.",
    )

    private fun tide() = ThemeDef(
        id = StubServer.UNOWNED_THEME_ID, slug = "treachery-on-the-tide", title = "Treachery on the Tide",
        tagline = "The captain is gone, the crew is restless, and one of you sold us out.",
        description = "Captain Silas Blackwood vanished from the Gilded Gull at dawn, set adrift by someone aboard.\n\nThe crew must find the traitor before the navy finds the ship: vote each round on who walks the plank.",
        genre = "Pirates", difficulty = "Medium", mysteryType = "betrayal", durationMinutes = 120,
        prices = mapOf("small" to 2400, "medium" to 3900, "large" to 5400),
        originalPrices = mapOf("small" to 2900, "medium" to 4900, "large" to 6900),
        victimName = "Captain Silas Blackwood", victimBio = "Feared captain of the Gilded Gull, with a price on his head.",
        howItHappened = "Gone at dawn — set adrift in the jolly boat with one pistol and no oars.",
        weapon = "a cut anchor rope", location = "the stern rail",
        foundItems = listOf("A navy signal flag, folded small", "A cut length of rope", "A wet boot print pointing aft"),
        phases = listOf(
            PhaseDef("arrival", "All hands on deck",
                "Welcome the crew aboard in character. Let them swap tall tales and size each other up.",
                "Swap tall tales with the crew."),
            PhaseDef("discovery", "The captain is gone",
                "Read aloud: \"At dawn the captain's cabin stood empty, and the jolly boat was gone.\"\n\nThe one who raised the alarm has private items on their phone.",
                "Captain Blackwood has been set adrift! Check your clues."),
            PhaseDef("investigation", "Parley below decks",
                "Let the crew question each other. The traitor may lie.",
                "Question the crew. New clues have arrived."),
            PhaseDef("accusation", "The vote",
                "Each round the crew votes on who walks the plank. Close the vote, let the sentenced pirate object, then carry out the sentence.",
                "Vote on who walks the plank."),
        ),
        characters = listOf(
            ch("quartermaster", "Anne Redcliff", "The quartermaster", "E", "Sharp-eyed keeper of the ship's stores and its accounts.",
                "You kept the captain's books and know exactly how much he skimmed.", "You have a sister in the navy.", "I was counting barrels in the hold.",
                "The captain was cheating the crew of their shares.", "bosun", "Has fought beside him in three boardings."),
            ch("bosun", "Big Jim Hollis", "The bosun", "E", "Huge, loud and loyal — or so he says.",
                "You keep the crew in line with a whistle and a fist. The captain demoted you last week.", "You can't swim.", "I was asleep in my hammock, snoring.",
                "He had been demoted in front of the crew.", "gunner", "Owes her a favour from Tortuga."),
            ch("navigator", "Elias Crane", "The navigator", "E", "Quiet, bookish, and the only one who can read the charts.",
                "You plotted the course the navy somehow knew about.", "You keep a journal in code.", null,
                "The captain had threatened to maroon him for a bad landfall.", "stowaway", "Taught her to read the stars."),
            ch("gunner", "Mad Meg Doyle", "The master gunner", "E", "Smells of powder and laughs at storms.",
                "You run the guns and fear nothing except the navy's rope.", "You lost the key to the powder room.", "I was cleaning the guns on the gun deck.",
                "The captain kept her share of the last prize.", "bosun", "Calls him 'little Jim' to annoy him."),
            ch("surgeon", "Dr. Horace Pike", "The ship's surgeon", "E", "A disgraced London doctor with unsteady hands.",
                "You fled London a step ahead of the law; the captain knew why.", "You water the rum you are supposed to keep for wounds.", null,
                "The captain knew about his past in London.", "cook", "Shares the rum ration with him."),
            ch("cook", "Salty Sam", "The ship's cook", "", "One-legged, cheerful and a terrible cook.",
                "You have sailed with Blackwood longest and would never betray him.", "The stew is mostly rat.", "I was in the galley all night.",
                "None worth the rope.", "cabin-boy", "Looks after him like a son."),
            ch("lookout", "Wren Tallow", "The lookout", "E", "Sees everything from the crow's nest — when awake.",
                "You were on watch the night the captain vanished, or should have been.", "You fell asleep on watch.", "I was up the mast all night.",
                "The captain had her flogged for sleeping on watch.", "navigator", "Trades sightings for his charts."),
            ch("stowaway", "Lady Isolde Fairfax", "The stowaway noblewoman", "E", "Found in a barrel at sea; claims to be a lady.",
                "You ran from an arranged marriage and the navy is looking for you.", "Your father is the admiral.", null,
                "The captain meant to ransom her back to her father.", "navigator", "He is the only one aboard she trusts."),
            ch("parrot-keeper", "Old Barnaby", "Keeper of the captain's parrot", "", "Ancient, deaf, and devoted to the parrot.",
                "The parrot repeats everything; you understand it.", "The parrot keeps saying a name you dare not repeat.", "I was feeding the parrot.",
                "None worth the rope.", "quartermaster", "She pays him in biscuits to translate the parrot."),
            ch("cabin-boy", "Finn", "The cabin boy", "C", "Small, nimble, and into everything.",
                "You fetch and carry for everyone and hear it all.", "You saw a lantern at the stern rail before dawn.", "I was in the rigging.",
                "None.", "cook", "Gets the best bits of the stew."),
        ),
        evidence = listOf(
            ClueDef("discovery", "means", "A navy signal flag was found stuffed in {culprit}'s hammock.", "Only the traitor needed to signal the navy."),
            ClueDef("investigation", "opportunity", "The watch log shows {culprit} took the stern watch alone from midnight until two.", "{culprit} was alone at the stern rail when the boat went."),
            ClueDef("investigation", null, "A letter under a navy seal promises {culprit} a pardon and a purse of gold \"for the Blackwood business\".", "The navy paid {culprit} to betray the captain."),
        ),
        herring = "{name} was seen sharpening a knife outside the captain's cabin.",
        eliminationCopy = mapOf(
            "culpritNoun" to "traitor",
            "roundQuestion" to "who walks the plank?",
            "hostPrepParagraphs" to listOf(
                "Every pirate's role, clues and votes are on their phone; nothing needs printing.",
                "In the last phase the crew votes each round on who walks the plank. You close the vote, give the sentenced pirate a moment to object, then carry out the sentence.",
                "If the traitor walks the plank the crew wins. After three rounds without them, the traitor wins.",
            ),
        ),
    )
}
