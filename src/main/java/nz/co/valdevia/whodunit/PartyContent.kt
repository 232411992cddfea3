/*
 * Assembles the host's party screen from one party detail snapshot. Screen-level state is
 * remembered here and handed down. It includes separate actions for RSVP changes and phone tests,
 * the phone-test target and notice, and the dialog holders that guest cards set and GuestDialogs
 * reads. Whether guests can still change depends only on the party's status.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/** The party screen's body: status, host controls, each guest with their links, the guest dialogs and the results. */
@Composable
fun ColumnScope.PartyContent(nav: Nav, p: PartyDetail, reload: () -> Unit) {
    // Guests can be edited, removed, added and answered for until the party starts.
    val open = p.status == "setup" || p.status == "ready"
    // Phone tests go out once the invites have.
    val canSendSetupCheck = p.status == "ready"
    val rsvpAction = rememberAction()
    val checkAction = rememberAction()
    // "all" marks the send-to-everyone test, whose notice and error show here. Other values are
    // passed to the guest cards.
    val checkTarget = remember { mutableStateOf<String?>(null) }
    // The first element is the target and the second is the text; the text shows below only when
    // the target is "all".
    val checkNotice = remember { mutableStateOf<Pair<String, String>?>(null) }
    val editing = remember { mutableStateOf<HostGuest?>(null) }
    val removing = remember { mutableStateOf<HostGuest?>(null) }
    val emailing = remember { mutableStateOf<HostGuest?>(null) }
    val replacing = remember { mutableStateOf<HostGuest?>(null) }
    val adding = remember { mutableStateOf(false) }

    Heading(p.name)
    Muted(listOfNotNull(p.themeTitle.ifBlank { null }, p.venue).joinToString(" · "))
    Row2 { with(HostControlsStatus(p, p.phases.firstOrNull { it.key == p.currentPhaseKey })) { Status() } }
    HostControlsCard(nav, p, reload)

    Heading("Guests", 20)
    // Hidden while a phone test is in flight, so a second send to everyone can't start at the same
    // time.
    if (canSendSetupCheck && !checkAction.busy) {
        SecondaryButton("Send phone test to everyone") {
            sendSetupCheck(checkAction, reload, checkNotice, checkTarget, p, null)
        }
    }
    checkNotice.value.takeIf { it?.first == "all" }?.let { Muted(it.second) }
    if (checkTarget.value == "all") ErrorText(checkAction.error)
    p.guests.forEach { g ->
        Card {
            GuestSectionCard(
                g, p, open, open, reload, rsvpAction, checkTarget, checkAction, canSendSetupCheck, checkNotice,
                editing, removing, emailing, replacing,
            )
        }
    }
    if (open) SecondaryButton("Add guest") { adding.value = true }

    ResultsSection(p)
    // Placed last so the dialogs read the same state holders the guest cards write.
    GuestDialogs(p, reload, editing, removing, emailing, replacing, adding)
}
