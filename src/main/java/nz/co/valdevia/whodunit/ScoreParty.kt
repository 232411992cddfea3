/*
 * Posts to the admin score endpoint for party id and discards any result.
 */
package nz.co.valdevia.whodunit

internal suspend fun scoreParty(id: String) {
    Api.post("/api/admin/party/$id/score")
}
