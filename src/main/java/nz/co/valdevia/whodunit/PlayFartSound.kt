/*
 * Asks the server to play the fart sound for the given user.
 */
package nz.co.valdevia.whodunit

internal suspend fun playFartSound(id: String) {
    Api.post("/api/admin/users/$id/play-sound", jsonOf("sound" to "fart"))
}
