/*
 * Asks the server to reset the given user's link, passing no body argument.
 */
package nz.co.valdevia.whodunit

internal suspend fun resetAdminUserLink(id: String) {
    Api.post("/api/admin/users/$id/reset-link")
}
