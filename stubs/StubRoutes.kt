// Stand-in for the app's backend and update server, for runs and tests on this machine; not the real service.
// This file: every API path the app calls — auth, account, host views and party actions, the guest's game,
// the catalog and checkout (which stays unpaid), and the admin console.
package stubs

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private fun html(title: String, text: String) =
    Raw("text/html; charset=utf-8", "<!doctype html><title>$title</title><h1>$title</h1><p>$text</p>".toByteArray())

private fun Call.party(): Party = data.party(param("id")) ?: fail(404, "Party not found.")

/** The party, for its host or an admin. */
private fun Call.hostParty(): Party {
    val u = signedIn()
    return party().also { if (it.hostId != u.id && !u.isAdmin) fail(403, "That isn't your party.") }
}

private fun Call.adminParty(): Party { admin(); return party() }

private fun Call.seat(): Pair<Party, Guest> = data.guestByToken(param("token")) ?: fail(404, "This invitation link isn't valid.")

/** The seat, for the guest signed in with the invited email. */
private fun Call.mySeat(): Pair<Party, Guest> {
    val (p, g) = seat()
    val u = signedIn()
    if (!u.email.equals(g.email, ignoreCase = true)) fail(403, "Sign in with ${g.email} to play.")
    return p to g
}

private fun Call.guest(p: Party): Guest = p.guests.firstOrNull { it.id == param("gid") } ?: fail(404, "Guest not found.")

private fun Call.platform() = if ("okhttp" in ex.requestHeaders.getFirst("User-Agent").orEmpty().lowercase()) "android" else "web"

/** Queues a named sound on the account's sound cue. */
private fun Call.playTo(u: User): JsonObject {
    u.soundSeq++
    u.sound = str("sound") ?: fail(400, "sound is required.")
    return obj("soundCue" to obj("seq" to u.soundSeq, "sound" to u.sound))
}

private fun validEmail(e: String?) = e != null && Regex("[^@\\s]+@[^@\\s]+").matches(e.trim())

private fun StubData.newAccount(name: String, email: String, password: String, verified: Boolean): User {
    if (!validEmail(email)) fail(400, "Enter a valid email address.")
    if (password.length < 8) fail(400, "Passwords need at least 8 characters.")
    if (userByEmail(email) != null) fail(409, "An account already exists for this email — sign in instead.")
    return User(nextId("u"), name.trim(), email.trim(), password, isAdmin = false, verified = verified).also { users += it }
}

private fun StubData.themeSummary(t: Theme): JsonObject {
    val rs = themeReviews(t)
    return obj(
        "id" to t.id, "slug" to t.def.slug, "title" to t.def.title, "tagline" to t.def.tagline, "genre" to t.def.genre,
        "minPlayers" to t.def.minPlayers, "maxPlayers" to t.def.maxPlayers, "durationMinutes" to t.def.durationMinutes,
        "fromPriceCents" to t.def.prices.values.min(), "reviewCount" to rs.size,
        "averageRating" to rs.takeIf { it.isNotEmpty() }?.map { it.rating }?.average(),
    )
}

private fun StubData.themeReviews(t: Theme) =
    reviews.filter { r -> r.approved && party(r.partyId)?.themeId == t.id }

private fun StubData.adminTheme(t: Theme) = obj(
    "id" to t.id, "title" to t.def.title, "isPublished" to t.isPublished,
    "characterCount" to t.def.characters.size, "clueCount" to t.def.clueCount,
)

private fun StubData.adminParty(p: Party) = obj(
    "id" to p.id, "name" to p.name, "isTestParty" to p.isTest, "themeTitle" to def(p).title,
    "guestCount" to p.guests.size, "hostEmail" to user(p.hostId)?.email, "status" to p.status,
)

private fun StubData.purchaseRow(pu: Purchase) = obj(
    "id" to pu.id, "tier" to pu.tier, "tierLabel" to StubData.tierLabel(pu.tier),
    "themeTitle" to theme(pu.themeId)?.def?.title, "amountCents" to pu.amountCents, "isComp" to pu.isComp,
)

private fun StubData.deleteParty(p: Party) {
    parties.remove(p)
    reviews.removeAll { it.partyId == p.id }
}

private fun StubData.newGuest(p: Party, name: String?, email: String?): Guest {
    if (name.isNullOrBlank()) fail(400, "Give the guest a name.")
    if (!validEmail(email)) fail(400, "Check the email for $name.")
    return Guest(nextId("g"), newToken(), name.trim(), email!!.trim()).also { p.guests += it }
}

fun StubServer.installRoutes() {
    // ── Auth ──────────────────────────────────────────────────────────────────
    route("GET", "/api/auth/csrf") {
        val token = cookies["csrf"] ?: newToken(32)
        setCookies += "csrf=$token; Path=/; HttpOnly"
        obj("csrfToken" to token)
    }
    route("POST", "/api/auth/callback/credentials") {
        if (form["csrfToken"].isNullOrEmpty() || form["csrfToken"] != cookies["csrf"]) fail(403, "MissingCSRF")
        val u = data.userByEmail(form["email"])
        if (u == null || u.password != form["password"] || !u.verified) fail(401, "CredentialsSignin")
        signIn(u, remember = form["trusted"] == "true")
        obj("url" to "/")
    }
    route("POST", "/api/auth/signout") {
        cookies["session"]?.let { data.sessions.remove(it) }
        setCookies += "session=; Path=/; Max-Age=0"
        obj("url" to "/")
    }
    route("POST", "/api/auth/signup") {
        val email = str("email").orEmpty()
        if (str("name").isNullOrBlank()) fail(400, "Tell us your name.")
        val instant = email.trim().lowercase().endsWith(StubServer.INSTANT_DOMAIN)
        val u = data.newAccount(str("name")!!, email, str("password").orEmpty(), verified = instant)
        if (!instant) data.mailLink(u, "verify-email", "Confirm your email")
        obj("requiresEmailVerification" to !instant)
    }
    route("GET", "/api/auth/verify-email") {
        val (purpose, id) = data.links.remove(query["token"]) ?: fail(404, "This link has expired.")
        if (purpose != "verify-email") fail(404, "This link has expired.")
        data.user(id)?.verified = true
        html("Email confirmed", "You can sign in now.")
    }
    route("POST", "/api/auth/forgot-password") {
        data.userByEmail(str("email"))?.let { data.mailLink(it, "reset-password", "Reset your password") }
        obj("ok" to true)
    }
    route("POST", "/api/auth/reset-password") {
        val (purpose, id) = data.links[str("token")] ?: fail(404, "This link has expired.")
        if (purpose != "reset-password") fail(404, "This link has expired.")
        val pw = str("password").orEmpty()
        if (pw.length < 8) fail(400, "Passwords need at least 8 characters.")
        data.links.remove(str("token"))
        data.user(id)?.let { it.password = pw; it.verified = true }
        obj("ok" to true)
    }
    route("POST", "/api/auth/resend-verification") {
        data.userByEmail(str("email"))?.takeIf { !it.verified }?.let { data.mailLink(it, "verify-email", "Confirm your email") }
        obj("ok" to true)
    }
    route("POST", "/api/guest/signup") {
        val (_, g) = data.guestByToken(str("token").orEmpty()) ?: fail(404, "This invitation link isn't valid.")
        val u = data.newAccount(g.name, g.email, str("password").orEmpty(), verified = true)
        obj("email" to u.email)
    }
    route("GET", "/api/mobile/session") {
        val u = user
        obj(
            "host" to u?.let { obj("email" to it.email, "name" to it.name, "isAdmin" to it.isAdmin) },
            "guest" to u?.takeIf { me -> data.parties.any { p -> p.guests.any { it.email.equals(me.email, true) } } }
                ?.let { obj("email" to it.email) },
        )
    }

    // ── Account ───────────────────────────────────────────────────────────────
    route("POST", "/api/account/password") {
        val u = signedIn()
        if (str("currentPassword") != u.password) fail(400, "Your current password isn't right.")
        val pw = str("newPassword").orEmpty()
        if (pw.length < 8) fail(400, "Passwords need at least 8 characters.")
        u.password = pw
        obj("ok" to true)
    }
    route("GET", "/api/account/announcements") { obj("enabled" to signedIn().announcements) }
    route("PATCH", "/api/account/announcements") {
        val u = signedIn()
        u.announcements = bool("enabled") ?: fail(400, "enabled is required.")
        obj("enabled" to u.announcements)
    }
    route("GET", "/api/account/sound") {
        val u = signedIn()
        obj("soundCue" to obj("seq" to u.soundSeq, "sound" to u.sound))
    }

    // ── Host views ────────────────────────────────────────────────────────────
    route("GET", "/api/mobile/dashboard") {
        val u = signedIn()
        obj(
            "isAdmin" to u.isAdmin,
            "ownedThemes" to data.themes.filter { data.ownedTiers(u.id, it.id).isNotEmpty() }.map {
                obj("plotThemeId" to it.id, "title" to it.def.title, "tiers" to data.ownedTiers(u.id, it.id),
                    "remaining" to data.playsRemaining(u.id, it.id), "allowed" to data.playsAllowed(u.id, it.id))
            },
            "parties" to data.parties.filter { it.hostId == u.id && !it.isTest }.reversed().map {
                obj("id" to it.id, "name" to it.name, "themeTitle" to data.def(it).title, "guestCount" to it.guests.size, "status" to it.status)
            },
        )
    }
    route("GET", "/api/mobile/my-games") {
        val u = signedIn()
        obj("email" to u.email, "games" to data.parties.flatMap { p ->
            p.guests.filter { it.email.equals(u.email, true) && !it.isFake }.map { g ->
                obj("inviteToken" to g.token, "guestName" to g.name, "partyName" to p.name, "partyStatus" to p.status,
                    "characterName" to data.charName(p, g.characterKey)?.takeIf { p.status == "active" || p.status == "completed" },
                    "canSetupCheck" to (g.rsvp != "declined" && !data.isChild(p, g)), "setupCheckedAt" to g.setupCheckedAt)
            }
        })
    }
    route("GET", "/api/host/owned-themes") {
        val u = signedIn()
        obj("themes" to data.themes.filter { u.isAdmin || data.ownedTiers(u.id, it.id).isNotEmpty() }.map { t ->
            obj("id" to t.id, "title" to t.def.title, "minPlayers" to t.def.minPlayers, "maxPlayers" to t.def.maxPlayers,
                "ownedTiers" to if (u.isAdmin) StubData.TIERS else data.ownedTiers(u.id, t.id),
                "playsRemaining" to data.playsRemaining(u.id, t.id), "unlimited" to u.isAdmin,
                "characters" to t.def.characters.map { obj("id" to it.key, "name" to it.name, "occupation" to it.occupation) })
        })
    }

    // ── Catalog and checkout ──────────────────────────────────────────────────
    route("GET", "/api/mobile/themes") {
        obj("themes" to data.themes.filter { it.isPublished }.map { data.themeSummary(it) })
    }
    route("GET", "/api/mobile/themes/{slug}") {
        val t = data.themes.firstOrNull { it.def.slug == param("slug") && (it.isPublished || user?.isAdmin == true) }
            ?: fail(404, "Theme not found.")
        val d = t.def
        obj(data.themeSummary(t) - "reviewCount" + mapOf(
            "description" to json(d.description), "difficulty" to json(d.difficulty), "mysteryType" to json(d.mysteryType),
            "isPublished" to json(t.isPublished), "discountApplies" to json(d.originalPrices != null),
            "authenticated" to json(user != null), "ownedTiers" to json(user?.let { data.ownedTiers(it.id, t.id) }.orEmpty()),
            "tiers" to json(StubData.TIERS.filter { StubData.tierMin(it) <= d.maxPlayers }.map {
                obj("key" to it, "label" to StubData.tierLabel(it), "priceCents" to d.prices[it], "originalPriceCents" to d.originalPrices?.get(it))
            }),
            "characters" to json(d.characters.map { obj("name" to it.name, "occupation" to it.occupation) }),
            "reviews" to json(data.themeReviews(t).map { obj("guestName" to it.guestName, "rating" to it.rating, "comment" to it.comment) }),
        ))
    }
    // The checkout is only recorded here, never settled: no route in this file turns a Checkout
    // into a Purchase, so the tiers a user owns grow only through the admin comp-purchase route,
    // which stores a zero-amount Purchase.
    route("POST", "/api/checkout") {
        val u = signedIn()
        val t = data.themes.firstOrNull { it.def.slug == str("slug") && it.isPublished } ?: fail(404, "Theme not found.")
        val tiers = strings("tiers")
        val owned = data.ownedTiers(u.id, t.id)
        if (tiers.isEmpty() || tiers.any { it !in StubData.TIERS || StubData.tierMin(it) > t.def.maxPlayers }) fail(400, "Pick a size to buy.")
        if (tiers.any { it in owned }) fail(409, "You already own that size.")
        tiers.forEach { tier ->
            val need = StubData.TIERS.getOrNull(StubData.TIERS.indexOf(tier) - 1)
            if (need != null && need !in owned && need !in tiers) fail(400, "The ${StubData.tierLabel(tier)} size needs the smaller size too.")
        }
        val c = Checkout(data.nextId("co"), u.id, t.id, tiers, tiers.sumOf { t.def.prices.getValue(it) })
        data.checkouts += c
        obj("id" to c.id, "url" to "/checkout/${c.id}", "amountCents" to c.amountCents, "status" to c.status)
    }
    route("GET", "/checkout/{id}") {
        val c = data.checkouts.firstOrNull { it.id == param("id") } ?: fail(404, "Checkout not found.")
        html("Checkout", "${data.theme(c.themeId)?.def?.title}: ${c.tiers.joinToString(", ")} — $%.2f. ".format(c.amountCents / 100.0) +
            "This stand-in takes no payments: the order stays ${c.status} and no size becomes owned.")
    }

    // ── Parties (host) ────────────────────────────────────────────────────────
    route("POST", "/api/party") {
        val u = signedIn()
        val t = data.theme(str("plotThemeId")) ?: fail(404, "Theme not found.")
        if (!u.isAdmin && data.ownedTiers(u.id, t.id).isEmpty()) fail(403, "You don't own this theme yet.")
        if (str("name").isNullOrBlank() || str("venue").isNullOrBlank()) fail(400, "A party needs a name and a venue.")
        val hostPlaying = bool("hostPlaying") == true
        val drafts = objects("guests")
        val count = drafts.size + if (hostPlaying) 1 else 0
        val tier = StubData.tierForCount(count) ?: fail(400, "Parties need 6–25 players.")
        if (count > t.def.maxPlayers) fail(400, "${t.def.title} has ${t.def.maxPlayers} characters; invite fewer guests.")
        if (!u.isAdmin) {
            if (tier !in data.ownedTiers(u.id, t.id)) fail(402, "$count players need the ${StubData.tierLabel(tier)} size of this theme.")
            if (data.playsRemaining(u.id, t.id) <= 0) fail(402, "No plays left for this theme.")
        }
        val hostChar = str("hostCharacterId")?.also { if (t.def.character(it) == null) fail(400, "Unknown character.") }
        val p = Party(data.nextId("p"), u.id, t.id, str("name")!!.trim(), str("venue")!!.trim(), str("scheduledAt"))
        drafts.forEach { d ->
            data.newGuest(p, (d["name"] as? JsonPrimitive)?.content, (d["email"] as? JsonPrimitive)?.content)
        }
        if (hostPlaying) data.newGuest(p, u.name, u.email).apply { rsvp = "accepted"; characterKey = hostChar }
        data.parties += p
        data.playsUsed.merge(u.id to t.id, 1, Int::plus)
        obj("party" to obj("id" to p.id, "name" to p.name, "status" to p.status))
    }
    route("GET", "/api/party/{id}") { data.partyDetail(hostParty(), user!!) }
    route("DELETE", "/api/party/{id}") { data.deleteParty(hostParty()); obj("ok" to true) }
    route("POST", "/api/party/{id}/start") { hostParty().also { data.start(it) }.let { obj("status" to it.status, "currentPhaseKey" to data.phase(it)?.key) } }
    route("POST", "/api/party/{id}/advance") { hostParty().also { data.advance(it) }.let { obj("status" to it.status, "currentPhaseKey" to data.phase(it)?.key) } }
    route("POST", "/api/party/{id}/score") { hostParty().also { data.score(it) }.let { obj("status" to it.status, "results" to data.results(it)) } }
    route("POST", "/api/party/{id}/voting") { hostParty().also { data.votingAction(it, str("action")) }.let { obj("voting" to data.hostVoting(it)) } }
    route("POST", "/api/party/{id}/broadcast") {
        val p = hostParty()
        val subject = str("subject").orEmpty()
        val message = str("message").orEmpty()
        if (subject.isBlank() || message.isBlank()) fail(400, "Write a subject and a message.")
        val to = str("guestId")?.let { id -> listOf(p.guests.firstOrNull { it.id == id } ?: fail(404, "Guest not found.")) }
            ?: p.guests.filter { it.rsvp != "declined" }
        val (ok, unreached) = to.partition { validEmail(it.email) && !it.isFake }
        ok.forEach { data.mail(it.email, subject, message.replace("{name}", it.name)) }
        obj("sent" to ok.size, "total" to to.size, "failed" to unreached.size, "unreachedNames" to unreached.map { it.name })
    }
    route("POST", "/api/party/{id}/setup-check") {
        val p = hostParty()
        if (p.status != "setup" && p.status != "ready") fail(409, "Phone tests are for before the party.")
        val to = str("guestId")?.let { id -> listOf(p.guests.firstOrNull { it.id == id } ?: fail(404, "Guest not found.")) }
            ?: p.guests.filter { it.rsvp != "declined" && !data.isChild(p, it) }
        to.forEach {
            it.setupSentAt = now()
            data.mail(it.email, "Test your phone before ${p.name}", "Open /play/${it.token}/check to test your phone.", "/play/${it.token}/check")
        }
        obj("sent" to to.size)
    }
    route("POST", "/api/party/{id}/invite") {
        val p = hostParty()
        val assignments = objects("assignments").associate {
            (it["guestId"] as? JsonPrimitive)?.content.orEmpty() to
                (it["characterId"] as? JsonPrimitive)?.takeIf { c -> c !is JsonNull }?.content
        }
        data.cast(p, assignments, strings("childGuestIds").toSet())
        p.status = "ready"
        p.guests.forEach { data.invite(p, it) }
        obj("ok" to true, "invited" to p.guests.size, "status" to p.status)
    }
    route("GET", "/api/mobile/parties/{id}/assign") {
        val p = hostParty()
        val def = data.def(p)
        obj(
            "themeTitle" to def.title,
            "guests" to p.guests.map { obj("id" to it.id, "name" to it.name, "email" to it.email) },
            "characters" to def.characters.map {
                obj("id" to it.key, "name" to it.name, "occupation" to it.occupation, "murdererEligible" to it.eligible, "isChildRole" to it.child)
            },
            "initialAssignments" to p.guests.filter { it.characterKey != null }.map { obj("guestId" to it.id, "characterId" to it.characterKey) },
        )
    }
    route("GET", "/api/party/{id}/assign/suggest") {
        val p = hostParty()
        val kids = query["children"].orEmpty().split(',').filter { it.isNotBlank() }.toSet()
        obj("assignments" to data.suggest(p, kids).map { (g, c) -> obj("guestId" to g, "characterId" to c) })
    }
    route("POST", "/api/party/{id}/guests") {
        val p = hostParty()
        if (p.status != "setup" && p.status != "ready") fail(409, "The party has already started.")
        val charId = str("characterId")
        if (charId != null && (data.def(p).character(charId) == null || p.guests.any { it.characterKey == charId })) fail(400, "That character isn't free.")
        val g = data.newGuest(p, str("name"), str("email"))
        g.characterKey = charId
        if (p.status == "ready") data.invite(p, g)
        obj("guest" to data.hostGuest(p, g))
    }
    route("PATCH", "/api/party/{id}/guests/{gid}") {
        val p = hostParty()
        val g = guest(p)
        str("rsvpStatus")?.let {
            if (it !in listOf("invited", "accepted", "declined")) fail(400, "Unknown RSVP status.")
            if (p.status != "setup" && p.status != "ready") fail(409, "The party has already started.")
            g.rsvp = it
        }
        str("name")?.takeIf { it.isNotBlank() }?.let { g.name = it.trim() }
        str("email")?.let {
            if (!validEmail(it)) fail(400, "Enter a valid email address.")
            g.email = it.trim()
            if (p.status == "ready") data.invite(p, g)
        }
        obj("guest" to data.hostGuest(p, g))
    }
    route("DELETE", "/api/party/{id}/guests/{gid}") {
        val p = hostParty()
        val g = guest(p)
        if (p.status != "setup" && p.status != "ready") fail(409, "The party has already started.")
        p.guests.remove(g)
        obj("ok" to true)
    }
    route("POST", "/api/party/{id}/guests/{gid}/replace") {
        val p = hostParty()
        val old = guest(p)
        if (old.rsvp != "declined" || old.characterKey == null) fail(409, "Only a guest who declined can be replaced.")
        val g = data.newGuest(p, str("name"), str("email"))
        g.characterKey = old.characterKey
        g.child = old.child
        p.guests.remove(old)
        if (p.status == "ready") data.invite(p, g)
        obj("guest" to data.hostGuest(p, g))
    }

    // ── The guest's game ──────────────────────────────────────────────────────
    route("GET", "/api/games/{token}") { seat().let { (p, g) -> data.gameState(p, g, user) } }
    route("POST", "/api/games/{token}/respond") {
        val (p, g) = seat()
        if (p.status != "setup" && p.status != "ready") fail(409, "The game has started — replies are closed.")
        val status = str("status")
        if (status != "accepted" && status != "declined") fail(400, "Reply accepted or declined.")
        val password = str("password")
        if (status == "accepted" && password != null && data.userByEmail(g.email) == null) {
            signIn(data.newAccount(g.name, g.email, password, verified = true), remember = true)
        }
        g.rsvp = status
        g.message = str("message")
        data.user(p.hostId)?.let { data.mail(it.email, "${g.name} $status", "${g.name} has $status your invitation to ${p.name}." + (g.message?.let { m -> " \"$m\"" } ?: "")) }
        obj("rsvpStatus" to g.rsvp)
    }
    route("POST", "/api/games/{token}/accuse") {
        val (p, g) = mySeat()
        data.accuse(p, g, str("characterKey"))
        obj("ok" to true)
    }
    route("POST", "/api/game/{token}/review") {
        val (p, g) = mySeat()
        if (p.status != "completed") fail(409, "Reviews open once the game is over.")
        if (data.reviews.any { it.guestId == g.id }) fail(409, "You've already reviewed this game.")
        val rating = int("rating") ?: 0
        if (rating !in 1..5) fail(400, "Pick 1 to 5 stars.")
        val photo = str("photoDataUrl")
        if (photo != null && !photo.startsWith("data:image/")) fail(400, "That photo couldn't be read.")
        data.reviews += Review(data.nextId("r"), p.id, g.id, g.name, rating, str("comment")?.takeIf { it.isNotBlank() }, photo)
        obj("ok" to true)
    }
    route("GET", "/api/game/{token}/setup-check") { seat().let { (p, g) -> data.setupCheckInfo(p, g, user) } }
    route("POST", "/api/game/{token}/setup-check") {
        val (p, g) = mySeat()
        g.setupCheckedAt = now()
        g.platform = platform()
        g.soundOk = bool("soundOk") == true
        data.setupCheckInfo(p, g, user)
    }

    // ── Admin views ───────────────────────────────────────────────────────────
    route("GET", "/api/mobile/admin/overview") {
        admin()
        obj("pendingReviewCount" to data.reviews.count { !it.approved },
            "themes" to data.themes.map { data.adminTheme(it) },
            "parties" to data.parties.reversed().map { data.adminParty(it) })
    }
    route("GET", "/api/mobile/admin/themes") { admin(); obj("themes" to data.themes.map { data.adminTheme(it) }) }
    route("GET", "/api/mobile/admin/reviews") {
        admin()
        obj("reviews" to data.reviews.reversed().map { r ->
            val p = data.party(r.partyId)
            obj("id" to r.id, "guestName" to r.guestName, "rating" to r.rating, "comment" to r.comment, "isApproved" to r.approved,
                "themeTitle" to p?.let { data.def(it).title }, "partyName" to p?.name, "hostEmail" to p?.let { data.user(it.hostId)?.email })
        })
    }
    route("GET", "/api/mobile/admin/users") {
        admin()
        obj("users" to data.users.map { u ->
            obj("id" to u.id, "name" to u.name, "email" to u.email, "isAdmin" to u.isAdmin,
                "purchaseCount" to data.purchases.count { it.userId == u.id }, "partyCount" to data.parties.count { it.hostId == u.id },
                "usesAndroid" to u.usesAndroid, "lastSeen" to u.lastSeen)
        })
    }
    route("GET", "/api/mobile/admin/users/{id}") {
        val me = admin()
        val u = data.user(param("id")) ?: fail(404, "User not found.")
        obj("id" to u.id, "name" to u.name, "email" to u.email, "isAdmin" to u.isAdmin, "isSelf" to (u.id == me.id),
            "isLastAdmin" to (u.isAdmin && data.users.count { it.isAdmin } == 1),
            "themes" to data.themes.map { obj("id" to it.id, "title" to it.def.title) },
            "purchases" to data.purchases.filter { it.userId == u.id }.map { data.purchaseRow(it) },
            "parties" to data.parties.filter { it.hostId == u.id }.map { data.adminParty(it) })
    }
    route("GET", "/api/mobile/admin/broadcast") {
        admin()
        val verified = data.users.filter { it.verified }
        obj("audienceCount" to verified.count { it.announcements }, "optedOut" to verified.count { !it.announcements },
            "history" to data.announcements.reversed().map {
                obj("id" to it.id, "subject" to it.subject, "message" to it.message, "sentByEmail" to it.sentByEmail,
                    "recipientCount" to it.recipientCount, "sentCount" to it.sentCount, "failedCount" to it.failedCount, "createdAt" to it.createdAt)
            })
    }

    // ── Admin actions ─────────────────────────────────────────────────────────
    route("POST", "/api/admin/themes/{id}/publish") {
        admin()
        val t = data.theme(param("id")) ?: fail(404, "Theme not found.")
        t.isPublished = bool("isPublished") ?: fail(400, "isPublished is required.")
        data.adminTheme(t)
    }
    route("POST", "/api/admin/themes/{id}/resync") {
        admin()
        val t = data.theme(param("id")) ?: fail(404, "Theme not found.")
        t.def = Catalog.themes().first { it.id == t.id }
        t.syncedAt = now()
        obj(data.adminTheme(t) + ("syncedAt" to json(t.syncedAt)))
    }
    route("PATCH", "/api/admin/reviews/{id}") {
        admin()
        val r = data.reviews.firstOrNull { it.id == param("id") } ?: fail(404, "Review not found.")
        r.approved = bool("isApproved") ?: fail(400, "isApproved is required.")
        obj("id" to r.id, "isApproved" to r.approved)
    }
    route("PATCH", "/api/admin/users/{id}") {
        admin()
        val u = data.user(param("id")) ?: fail(404, "User not found.")
        str("email")?.let { e ->
            if (!validEmail(e)) fail(400, "Enter a valid email address.")
            if (data.userByEmail(e)?.let { it !== u } == true) fail(409, "Another account uses that email.")
        }
        str("name")?.takeIf { it.isNotBlank() }?.let { u.name = it.trim() }
        str("email")?.let { u.email = it.trim() }
        obj("id" to u.id, "name" to u.name, "email" to u.email, "isAdmin" to u.isAdmin)
    }
    route("DELETE", "/api/admin/users/{id}") {
        val me = admin()
        val u = data.user(param("id")) ?: fail(404, "User not found.")
        if (u.id == me.id) fail(409, "You can't delete your own account here.")
        if (u.isAdmin && data.users.count { it.isAdmin } == 1) fail(409, "Keep at least one admin.")
        data.users.remove(u)
        data.purchases.removeAll { it.userId == u.id }
        data.sessions.values.removeAll { it == u.id }
        data.parties.filter { it.hostId == u.id }.forEach { data.deleteParty(it) }
        obj("ok" to true)
    }
    route("POST", "/api/admin/users/{id}/reset-link") {
        admin()
        val u = data.user(param("id")) ?: fail(404, "User not found.")
        obj("ok" to true, "url" to data.mailLink(u, "reset-password", "Reset your password"))
    }
    route("POST", "/api/admin/users/{id}/play-sound") {
        admin()
        playTo(data.user(param("id")) ?: fail(404, "User not found."))
    }
    route("POST", "/api/admin/users/{id}/purchases") {
        admin()
        val u = data.user(param("id")) ?: fail(404, "User not found.")
        val t = data.theme(str("plotThemeId")) ?: fail(404, "Theme not found.")
        val tier = str("tier")?.takeIf { it in StubData.TIERS } ?: fail(400, "Pick a tier.")
        if (tier in data.ownedTiers(u.id, t.id)) fail(409, "${u.name} already owns that tier.")
        val pu = Purchase(data.nextId("pu"), u.id, t.id, tier, 0, isComp = true)
        data.purchases += pu
        data.purchaseRow(pu)
    }
    route("DELETE", "/api/admin/users/{id}/purchases") {
        admin()
        data.purchases.removeIf { it.userId == param("id") && it.id == query["purchaseId"] } || fail(404, "Purchase not found.")
        obj("ok" to true)
    }
    route("POST", "/api/admin/test-party") {
        val me = admin()
        val t = data.theme(str("plotThemeId")) ?: fail(404, "Theme not found.")
        val n = int("guestCount") ?: 0
        if (n !in 1..t.def.maxPlayers) fail(400, "Pick 1 to ${t.def.maxPlayers} guests.")
        val p = Party(data.nextId("p"), me.id, t.id, "Test party — ${t.def.title}", "Sandbox", null, isTest = true)
        data.newGuest(p, me.name, me.email)
        (2..n).forEach { p.guests += Guest(data.nextId("g"), newToken(), "Test Guest $it", "fake-$it@test.invalid", isFake = true) }
        data.cast(p, data.suggest(p, emptySet()), emptySet())
        p.guests.forEach { it.rsvp = "accepted" }
        p.status = "ready"
        data.parties += p
        obj("party" to obj("id" to p.id, "name" to p.name, "status" to p.status))
    }
    route("DELETE", "/api/admin/party/{id}") { data.deleteParty(adminParty()); obj("ok" to true) }
    route("GET", "/api/admin/party/{id}/guest-states") {
        val p = adminParty()
        obj("party" to obj("id" to p.id, "name" to p.name, "status" to p.status, "currentPhaseKey" to data.phase(p)?.key),
            "guests" to p.guests.map { obj("guestId" to it.id, "guestName" to it.name, "isFake" to it.isFake, "state" to data.gameState(p, it, null, full = true)) },
            "voting" to data.hostVoting(p))
    }
    route("POST", "/api/admin/party/{id}/start") { adminParty().also { data.start(it) }.let { obj("status" to it.status) } }
    route("POST", "/api/admin/party/{id}/advance") { adminParty().also { data.advance(it) }.let { obj("currentPhaseKey" to data.phase(it)?.key) } }
    route("POST", "/api/admin/party/{id}/score") { adminParty().also { data.score(it) }.let { obj("status" to it.status) } }
    route("POST", "/api/admin/party/{id}/voting") { adminParty().also { data.votingAction(it, str("action")) }.let { obj("voting" to data.hostVoting(it)) } }
    route("POST", "/api/admin/party/{id}/vote") {
        val p = adminParty()
        val g = p.guests.firstOrNull { it.id == str("guestId") } ?: fail(404, "Guest not found.")
        data.accuse(p, g, str("accusedCharacterKey"))
        obj("ok" to true)
    }
    route("POST", "/api/admin/party/{id}/play-sound") {
        val p = adminParty()
        val g = p.guests.firstOrNull { it.id == str("guestId") } ?: fail(404, "Guest not found.")
        // The guest's phone hears it through the account's sound listener.
        playTo(data.userByEmail(g.email) ?: fail(404, "${g.name} has no account to play to."))
    }
    route("POST", "/api/admin/announcements") {
        val me = admin()
        val subject = str("subject").orEmpty()
        val message = str("message").orEmpty()
        if (subject.isBlank() || message.isBlank()) fail(400, "Write a subject and a message.")
        if (str("mode") == "test") {
            data.mail(me.email, "[Test] $subject", message.replace("{name}", me.name))
            return@route obj("sentTo" to me.email)
        }
        if (str("confirm") != "SEND") fail(400, "Type SEND to confirm.")
        val audience = data.users.filter { it.verified && it.announcements }
        if (int("expectedCount") != audience.size) fail(409, "The audience changed to ${audience.size} — reload and try again.")
        audience.forEach { data.mail(it.email, subject, message.replace("{name}", it.name)) }
        // The announcement is logged with every audience member counted as sent and none as
        // failed, and the reply's failed list is always empty, whatever data.mail did for each
        // address.
        data.announcements += Announcement(data.nextId("an"), subject, message, me.email, audience.size, audience.size, 0)
        obj("sent" to audience.size, "failed" to emptyList<String>())
    }
}
