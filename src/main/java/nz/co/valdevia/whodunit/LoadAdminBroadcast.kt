package nz.co.valdevia.whodunit

/**
 * Throws ClassCastException if the raw response is not a String.
 */
suspend fun loadAdminBroadcast(): AdminBroadcast =
    Api.json.decodeFromString(
        AdminBroadcast.serializer(),
        Api.getRaw("/api/mobile/admin/broadcast") as String,
    )
