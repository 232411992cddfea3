package nz.co.valdevia.whodunit

/**
 * The console's view: theme list, pending review count and every party.
 */
suspend fun loadAdminOverview(): AdminOverview =
    Api.json.decodeFromString(AdminOverview.serializer(), Api.getRaw("/api/mobile/admin/overview"))
