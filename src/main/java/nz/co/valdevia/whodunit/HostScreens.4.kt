package nz.co.valdevia.whodunit

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Sends a phone test to one guest, or to every guest when guestId is null.
internal fun sendSetupCheck(
    action: Action,
    reload: () -> Unit,
    checkNotice: MutableState<Pair<String, String>?>,
    checkBusy: MutableState<String?>,
    p: PartyDetail,
    guestId: String?,
) {
    // "all" keys the whole-party check, so the busy flag and notice match the button that started
    // them.
    val id = guestId ?: "all"
    checkNotice.value = null
    checkBusy.value = id
    action.run(reload) {
        val response = Api.post(
            "/api/party/${p.id}/setup-check",
            if (guestId != null) jsonOf("guestId" to guestId) else jsonOf(),
        )
        // A missing or non-numeric "sent" counts as 0 and gets the plain message; only 2 or more
        // names the count.
        val sent = response["sent"]?.toString()?.toIntOrNull() ?: 0
        checkNotice.value =
            id to if (sent > 1) "Phone test sent to $sent addresses." else "Phone test sent."
    }
}

@Composable
internal fun ResultsSection(p: PartyDetail) {
    val copy = mysteryCopy(p.mysteryType)
    // Without a solution summary the whole section is skipped, heading included.
    val s = p.solutionSummary ?: return
    Heading("Results", 20)
    Body("${copy.culpritWasLabel} ${s.murdererName}${s.accompliceName?.let { " \u2014 with help from $it" } ?: ""}.")
    for (r in p.results) {
        Row2 {
            Text(r.guestName)
            Text(if (r.wasCorrect) "Correct" else "Incorrect", color = if (r.wasCorrect) brass else smoke)
        }
    }
}

@Composable
fun AssignScreen(nav: Nav, id: String) {
    Screen("Assign characters", { nav.pop() }) {
        Loader(id, loader = { AssignScreenFetch(id)() }) { data, reload ->
            AssignLoaderContent(id, nav)(this, data, reload)
        }
    }
}
