/*
 * Sends admin requests for one theme: set its published flag, or resync it.
 */
package nz.co.valdevia.whodunit

suspend fun setThemePublished(theme: AdminTheme, on: Boolean) {
    Api.post("/api/admin/themes/${theme.id}/publish", jsonOf("isPublished" to on))
}

suspend fun resyncAdminTheme(theme: AdminTheme) {
    Api.post("/api/admin/themes/${theme.id}/resync")
}
