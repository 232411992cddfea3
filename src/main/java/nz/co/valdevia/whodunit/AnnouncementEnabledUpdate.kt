package nz.co.valdevia.whodunit

/**
 * Update whether a host receives news and announcements by email.
 */
suspend fun setAnnouncementEnabled(on: Boolean) {
    // Only the enabled flag is sent, as a PATCH body.
    Api.patch("/api/account/announcements", jsonOf("enabled" to on))
}
