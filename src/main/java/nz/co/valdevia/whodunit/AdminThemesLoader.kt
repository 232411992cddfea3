/*
 * Fetches the admin theme list as raw text and decodes it into AdminThemes.
 */
package nz.co.valdevia.whodunit

suspend fun loadAdminThemes(): AdminThemes =
    Api.json.decodeFromString(AdminThemes.serializer(), Api.getRaw("/api/mobile/admin/themes"))
