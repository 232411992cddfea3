package nz.co.valdevia.whodunit

/** Message every invited guest of the party; the same endpoint as [BroadcastAction], without a guestId. */
suspend fun Api.broadcast(partyId: String, subject: String, message: String): BroadcastResult =
    json.decodeFromJsonElement(
        BroadcastResult.serializer(),
        post("/api/party/$partyId/broadcast", jsonOf("subject" to subject, "message" to message)),
    )

/** Delete the party with its guests, characters and scores. */
suspend fun Api.deletePartyCompletely(partyId: String) {
    delete("/api/party/$partyId")
}
