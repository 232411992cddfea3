/*
 * Fetches the admin reviews endpoint and decodes its raw JSON into AdminReviews.
 */
package nz.co.valdevia.whodunit

suspend fun loadAdminReviews(): AdminReviews {
    return Api.json.decodeFromString(AdminReviews.serializer(),
        Api.getRaw("/api/mobile/admin/reviews"))
}
