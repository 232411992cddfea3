/*
 * Posts to the party's score endpoint, passing no body argument.
 */
package nz.co.valdevia.whodunit

internal class ScorePartyAction(private val p: PartyDetail) {
    suspend operator fun invoke() {
        Api.post("/api/party/${p.id}/score")
    }
}
