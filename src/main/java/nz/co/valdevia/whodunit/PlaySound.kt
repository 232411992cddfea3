package nz.co.valdevia.whodunit

/**
 * Sends [guest]'s id with a fixed sound name, and the response is ignored.
 */
internal suspend fun playSound(id: String, guest: AdminLiveGuest) {
    Api.post("/api/admin/party/$id/play-sound", jsonOf("guestId" to guest.guestId, "sound" to "fart"))
}
