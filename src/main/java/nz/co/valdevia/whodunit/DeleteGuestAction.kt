/*
 * Issues a DELETE for guest g of party p, with the path built from both ids.
 */
package nz.co.valdevia.whodunit

internal class DeleteGuestAction(
    private val p: PartyDetail,
    private val g: HostGuest,
) {
    suspend operator fun invoke() {
        Api.delete("/api/party/${p.id}/guests/${g.id}")
    }
}
