package nz.co.valdevia.whodunit

/**
 * One account with its themes, purchases and parties.
 */
suspend fun loadAdminUser(id: String): AdminUserDetail =
    Api.json.decodeFromString(AdminUserDetail.serializer(), Api.getRaw("/api/mobile/admin/users/$id"))
