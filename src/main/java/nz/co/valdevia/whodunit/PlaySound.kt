package nz.co.valdevia.whodunit

/**
 * Sends g's id with a fixed sound name, and the response is ignored.
 */
internal suspend fun playSound(id: String, g: AdminLiveGuest) {
    Api.post("/api/admin/party/$id/play-sound", jsonOf("guestId" to g.guestId, "sound" to "fart"))
}
