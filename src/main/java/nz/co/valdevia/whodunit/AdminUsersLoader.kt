package nz.co.valdevia.whodunit

/**
 * Every account, as rows for the users list.
 */
suspend fun loadAdminUsers(): AdminUsers =
    Api.json.decodeFromString(AdminUsers.serializer(), Api.getRaw("/api/mobile/admin/users"))
