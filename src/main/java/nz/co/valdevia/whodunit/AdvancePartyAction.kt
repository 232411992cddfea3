/*
 * Posts to the party's advance endpoint, passing no body argument.
 */
package nz.co.valdevia.whodunit

internal class AdvancePartyAction(private val p: PartyDetail) {
    suspend operator fun invoke() {
        Api.post("/api/party/${p.id}/advance")
    }
}
