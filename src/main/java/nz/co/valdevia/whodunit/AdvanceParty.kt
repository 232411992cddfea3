/*
 * Posts to the admin advance endpoint for party id and discards any result.
 */
package nz.co.valdevia.whodunit

internal suspend fun advanceParty(id: String) {
    Api.post("/api/admin/party/$id/advance")
}
