/*
 * Sets a party guest's RSVP status to accepted via PATCH.
 */
package nz.co.valdevia.whodunit

suspend fun acceptGuest(p: PartyDetail, g: HostGuest) {
    Api.patch("/api/party/${p.id}/guests/${g.id}", jsonOf("rsvpStatus" to "accepted"))
}
