/*
 * Renders the form for creating a party and submits it to the server. Every form value lives in
 * the state holders passed to the constructor, so edits survive recomposition and the content
 * lambda only reads and writes them. On each composition it derives the filled-player count, the
 * tier that count needs and whether the Create button is enabled. Pressing Create parses the
 * optional date, builds a JSON payload from the same state, posts it, and then replaces this
 * screen with the new party's route.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/**
 * The caller owns all of these state holders, and this class mutates them in place. The guest list
 * grows through the add button and through GuestDraftFields.
 */
internal class NewPartyScreenContent(
    private val guests: SnapshotStateList<GuestDraft>,
    private val action: Action,
    private val nav: Nav,
    private val themeId: MutableState<String>,
    private val hostCharacterId: MutableState<String>,
    private val hostPlaying: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val venue: MutableState<String>,
    private val whenText: MutableState<String>
) {
    /**
     * The second lambda parameter is ignored. The theme picker's callback also clears the chosen
     * host character, because character ids come from the selected theme's characters list.
     */
    val content: @Composable ColumnScope.(OwnedThemeOptions, () -> Unit) -> Unit = { data, _ ->
        val themeOptions = data.themes.map { t ->
            t.id to "${t.title} (${t.minPlayers}-${t.maxPlayers} players)"
        }
        Picker(
            "Plot theme",
            themeOptions,
            themeId.value,
            { themeId.value = it; hostCharacterId.value = "" }
        )
        val picked = data.themes.firstOrNull { it.id == themeId.value }
        val filled = guests.count { it.name.isNotBlank() && it.email.isNotBlank() } +
            if (hostPlaying.value) 1 else 0
        val tier = tierForCount(filled)
        if (picked != null) {
            if (picked.unlimited) {
                Body("Admin access — every tier, unlimited plays.", brass, 13)
            } else {
                val owned = picked.ownedTiers.joinToString(", ") { tierLabel(it) }
                // An empty tier list joins to a blank string, and ifBlank turns that into a
                // readable placeholder.
                Muted("Tiers you own: ${owned.ifBlank { "none yet" }}")
                Text(
                    if (picked.unlimited) "Unlimited plays (admin)."
                    else "${picked.playsRemaining} plays remaining for this theme.",
                    color = if (picked.playsRemaining > 0) smoke else blood
                )
            }
        }
        Field(name.value, { name.value = it }, "Party name")
        Field(venue.value, { venue.value = it }, "Venue (where guests show up)")
        Field(whenText.value, { whenText.value = it },
            "Date & time, e.g. 2026-10-25 18:00 (optional)")

        Heading("Guests", 20)
        LabeledCheckbox(
            "I'm playing too — give me a character (counts as a player)",
            hostPlaying.value,
            { hostPlaying.value = it }
        )
        if (hostPlaying.value && picked != null) {
            // The empty id stands for a random character. The payload sends null instead of the
            // empty id.
            Picker(
                "My character",
                listOf("" to "Random (changeable when assigning)") +
                    picked.characters.map {
                        it.id to "${it.name} — ${it.occupation}"
                    },
                hostCharacterId.value,
                { hostCharacterId.value = it }
            )
        }
        guests.forEachIndexed { i, g ->
            GuestDraftFields(i, g, guests)
        }
        SecondaryButton("+ Add guest", onClick = { guests.add(GuestDraft()) })
        Muted(
            "$filled guests" +
                (tier?.let { " · needs the ${tierLabel(it)} tier" }
                    ?: " · parties need 6–25 guests")
        )
        Muted(
            "No email for a child? Use a parent's — they can RSVP for them."
        )
        ErrorText(action.error)

        val ready = themeId.value.isNotBlank() && name.value.isNotBlank() &&
            venue.value.isNotBlank() && tier != null &&
            (picked == null || picked.unlimited ||
                (tier in picked.ownedTiers && picked.playsRemaining > 0))
        PrimaryButton("Create party", enabled = ready, busy = action.busy) {
            // Throwing ApiException inside this block stops it before anything is posted.
            action.run {
                // "yyyy-MM-dd HH:mm" in local time, sent as an ISO instant
                val scheduledAt = if (whenText.value.isBlank()) null else {
                    // Swapping the first space for 'T' turns the date and time into the ISO form
                    // that LocalDateTime.parse expects. The text is read as local time in the
                    // device's default zone and sent as a UTC instant string.
                    val normalized =
                        whenText.value.trim().replace(' ', 'T')
                    // Any parse failure becomes null, and the elvis operator then throws a
                    // readable format error instead.
                    runCatching {
                        java.time.LocalDateTime.parse(normalized)
                            .atZone(java.time.ZoneId.systemDefault())
                            .toInstant()
                            .toString()
                    }.getOrNull()
                        ?: throw ApiException(
                            "Use the date format 2026-10-25 18:00"
                        )
                }
                // Only guests with both a non-blank name and a non-blank email are sent, using the
                // same rule as the filled count. For example, with five complete rows and the host
                // playing, the button shows six, while the payload carries five guests plus
                // hostPlaying true.
                val payload = jsonOf(
                    "plotThemeId" to themeId.value,
                    "name" to name.value,
                    "venue" to venue.value,
                    "scheduledAt" to scheduledAt,
                    "hostPlaying" to hostPlaying.value,
                    "hostCharacterId" to
                        if (hostPlaying.value &&
                            hostCharacterId.value.isNotBlank()
                        ) hostCharacterId.value else null,
                    "guests" to JsonArray(
                        guests.filter {
                            it.name.isNotBlank() && it.email.isNotBlank()
                        }.map {
                            jsonOf("name" to it.name.trim(), "email" to it.email.trim())
                        }
                    )
                )
                // The cast throws if the response has no "party" object.
                val created = Api.post("/api/party", payload)["party"] as JsonObject
                // Calling toString on a JSON string primitive keeps its quotes, so trim('"')
                // removes them to leave the bare id.
                val id = created["id"].toString().trim('"')
                // The form is popped before the party route is pushed, so going back from the
                // party does not return to this form.
                nav.pop()
                nav.push(Route.Party(id))
            }
        }
    }
}
