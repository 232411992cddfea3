/*
 * Posts to the party's start endpoint, passing no body argument.
 */
package nz.co.valdevia.whodunit

internal class StartPartyAction(private val p: PartyDetail) {
    suspend operator fun invoke() {
        Api.post("/api/party/${p.id}/start")
    }
}
