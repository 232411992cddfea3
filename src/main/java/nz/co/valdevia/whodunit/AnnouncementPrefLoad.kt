package nz.co.valdevia.whodunit

/**
 * Fetch the host's announcement email preference.
 */
suspend fun loadAnnouncementPref(): AnnouncementPref = Api.json.decodeFromString<AnnouncementPref>(Api.getRaw("/api/account/announcements"))
