/*
 * Fetches the raw guest-state JSON for party id and decodes it as AdminLive.
 */
package nz.co.valdevia.whodunit

suspend fun fetchAdminLive(id: String): AdminLive =
    Api.json.decodeFromString<AdminLive>(Api.getRaw("/api/admin/party/$id/guest-states"))
