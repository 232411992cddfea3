/*
 * Sends a test-mode announcement with the current subject and message, then reports the returned
 * address.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

suspend fun sendTestAnnouncement(
    subject: MutableState<String>,
    message: MutableState<String>,
    result: MutableState<String>,
) {
    val response = Api.post(
        "/api/admin/announcements",
        jsonOf("mode" to "test", "subject" to subject.value, "message" to message.value),
    )
    // Strips the quotes; "you" if sentTo is absent.
    val to = response["sentTo"]?.toString()?.trim('"') ?: "you"
    result.value = "Test sent to $to."
}
