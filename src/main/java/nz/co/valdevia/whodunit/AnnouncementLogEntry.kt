package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/** A summary row in the announcement send history. */
@Serializable
data class AnnouncementLogEntry(
    val id: String,
    val subject: String = "",
    val message: String = "",
    val sentByEmail: String = "",
    val recipientCount: Int = 0,
    val sentCount: Int = 0,
    val failedCount: Int = 0,
    val createdAt: String = ""
)
