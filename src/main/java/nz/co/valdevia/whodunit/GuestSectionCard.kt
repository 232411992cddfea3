/*
 * Renders one guest's card inside a column: name and status row, email, character, optional RSVP
 * message, a phone test status block, then a wrapping row of host actions. Edit, remove, email and
 * replace links only store the guest in a caller-owned MutableState, leaving the caller to react
 * to it. RSVP changes and phone test sends go through Action objects that run a request and then
 * call reload. checkTargetState and checkNoticeState are compared with this guest's id, so a card
 * shows a check error or notice only when the id matches.
 */
@file:OptIn(ExperimentalLayoutApi::class)

package nz.co.valdevia.whodunit

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Card body for one guest: contact details, character, phone test status and host actions. */
@Composable
fun ColumnScope.GuestSectionCard(
    guest: HostGuest,
    detail: PartyDetail,
    canEdit: Boolean,
    canSetRsvp: Boolean,
    reload: () -> Unit,
    rsvpAction: Action,
    checkTargetState: MutableState<String?>,
    checkAction: Action,
    canSendSetupCheck: Boolean,
    checkNoticeState: MutableState<Pair<String, String>?>,
    editingState: MutableState<HostGuest?>,
    removingState: MutableState<HostGuest?>,
    emailingState: MutableState<HostGuest?>,
    replacingState: MutableState<HostGuest?>,
) {
    Row2 { with(GuestNameStatus(guest)) { invoke() } }
    Muted(guest.email)
    // A guest with no character shows "Not assigned" rather than an empty line.
    Text(guest.characterName ?: "Not assigned", color = brass, fontSize = 13.sp)
    guest.rsvpMessage?.let { Muted("“$it”") }

    // Phone test status, shown for guests who haven't declined and aren't children.
    if (canSendSetupCheck && guest.rsvpStatus != "declined" && !guest.isChildGuest) {
        val check = guest.setupCheck
        // A finished check (checkedAt) outranks a sent one, and take(10) keeps the first ten
        // characters of the timestamp; for example, checkedAt set, platform "android" and soundOk
        // false give "📱 Phone ready (…, app) — couldn't hear sound".
        val status =
            when {
                check?.checkedAt != null ->
                    "📱 Phone ready (" + check.checkedAt.take(10) +
                        (if (check.platform == "android") ", app" else "") + ")" +
                        (if (check.soundOk == false) " — couldn't hear sound" else "")
                check?.sentAt != null -> "📱 Phone test sent " + check.sentAt.take(10) + ", not done yet"
                else -> "📱 Phone not tested"
            }
        // Matches the status text: blood only when the check is done and soundOk is exactly false,
        // so a null soundOk still shows as brass.
        Text(
            status,
            color =
                when {
                    check?.checkedAt != null && check.soundOk == false -> blood
                    check?.checkedAt != null -> brass
                    else -> smoke
                },
            fontSize = 13.sp,
        )
        // The notice pairs a guest id with its message and is shown only on the card whose id
        // equals the first value.
        checkNoticeState.value.takeIf { it?.first == guest.id }?.let {
            Text(it.second, color = brass, fontSize = 13.sp)
        }
        // The check error is shown only on the card whose id is stored in checkTargetState.
        if (checkTargetState.value == guest.id) ErrorText(checkAction.error)
    }

    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Hiding the RSVP links while the action is busy stops repeat requests, and each link
        // appears only when it would change the status, so an accepted guest sees only "Decline
        // for them".
        if (canSetRsvp && !rsvpAction.busy) {
            if (guest.rsvpStatus != "accepted") {
                Link("Accept for them", brass) {
                    rsvpAction.run(reload) { acceptGuest(detail, guest) }
                }
            }
            if (guest.rsvpStatus != "declined") {
                Link("Decline for them", smoke) {
                    rsvpAction.run(reload) {
                        // Declining patches rsvpStatus directly, while accepting goes through
                        // acceptGuest.
                        Api.patch(
                            "/api/party/${detail.id}/guests/${guest.id}",
                            jsonOf("rsvpStatus" to "declined"),
                        )
                    }
                }
            }
        }
        if (canEdit) {
            // The label mentions resending only once the party status is "ready".
            val noun = if (detail.status == "ready") "Edit email / resend" else "Edit email"
            Link(noun, brass) { editingState.value = guest }
        }
        if (canEdit) {
            Link("Remove", smoke) { removingState.value = guest }
        }
        if (detail.status == "ready") {
            Link("Email " + guest.name.substringBefore(' '), brass) { emailingState.value = guest }
        }
        // Same guest filter as the status block, plus hiding the link while a send is in progress.
        if (canSendSetupCheck && guest.rsvpStatus != "declined" && !guest.isChildGuest && !checkAction.busy) {
            val noun = if (guest.setupCheck?.sentAt != null || guest.setupCheck?.checkedAt != null) "Resend phone test"
                else "Send phone test"
            Link(noun, brass) {
                sendSetupCheck(checkAction, reload, checkNoticeState, checkTargetState, detail, guest.id)
            }
        }
        // Replacement is offered only when a declined guest still holds a character and the party
        // is ready.
        if (guest.rsvpStatus == "declined" && guest.characterName != null && detail.status == "ready") {
            Link("Invite someone else", brass) { replacingState.value = guest }
        }
    }
    // Unlike the check error, the RSVP error is not filtered by guest id.
    ErrorText(rsvpAction.error)
}

/** Small clickable text action in the guest's action row. */
@Composable
private fun FlowRowScope.Link(text: String, color: Color, onClick: () -> Unit) {
    // clickable is applied before padding, so the vertical padding is part of the tap area.
    Text(
        text,
        modifier = Modifier.clickable(onClick = onClick).padding(vertical = 2.dp),
        color = color,
        fontSize = 14.sp,
    )
}
