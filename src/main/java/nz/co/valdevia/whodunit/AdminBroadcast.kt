package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

// ---- Admin: broadcast ----
@Serializable data class AdminBroadcast(
    val audienceCount: Int = 0, val optedOut: Int = 0,
    val history: List<AnnouncementLogEntry> = emptyList(),
)
