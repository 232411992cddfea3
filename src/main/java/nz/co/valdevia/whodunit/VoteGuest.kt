package nz.co.valdevia.whodunit

/**
 * Records a vote by guest g, with cast as the accused character key.
 */
internal suspend fun voteGuest(id: String, g: AdminLiveGuest, cast: String) {
    Api.post("/api/admin/party/$id/vote", jsonOf("guestId" to g.guestId, "accusedCharacterKey" to cast))
}
