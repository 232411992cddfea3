/*
 * Asks the server to play the death-march sound for the given user.
 */
package nz.co.valdevia.whodunit

internal suspend fun playDeathMarchSound(id: String) {
    Api.post("/api/admin/users/$id/play-sound", jsonOf("sound" to "death-march"))
}
