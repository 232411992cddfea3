package nz.co.valdevia.whodunit

/**
 * Records a vote by [guest] for the character keyed [accusedKey].
 */
internal suspend fun voteGuest(id: String, guest: AdminLiveGuest, accusedKey: String) {
    Api.post("/api/admin/party/$id/vote", jsonOf("guestId" to guest.guestId, "accusedCharacterKey" to accusedKey))
}
