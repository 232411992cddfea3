package nz.co.valdevia.whodunit

/**
 * The audience and send history for the email-all-users screen.
 */
suspend fun loadAdminBroadcast(): AdminBroadcast =
    Api.json.decodeFromString(
        AdminBroadcast.serializer(),
        Api.getRaw("/api/mobile/admin/broadcast"),
    )
