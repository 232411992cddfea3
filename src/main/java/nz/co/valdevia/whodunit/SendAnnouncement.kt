/*
 * Posts a send-mode announcement with the subject, message, typed confirmation and expected count,
 * then turns the response into a one-line summary. On return it writes that summary to result and
 * clears the confirm step and its typed word. If the post throws, none of that state changes.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonArray

suspend fun sendAnnouncement(
    count: Int,
    subject: MutableState<String>,
    message: MutableState<String>,
    confirmText: MutableState<String>,
    result: MutableState<String>,
    confirming: MutableState<Boolean>,
) {
    val response = Api.post(
        "/api/admin/announcements",
        jsonOf(
            "mode" to "send",
            "subject" to subject.value,
            "message" to message.value,
            "confirm" to confirmText.value,
            "expectedCount" to count,
        ),
    )
    // A missing or non-integer value counts as 0.
    val sent = response["sent"]?.toString()?.toIntOrNull() ?: 0
    // With sent 40, failed 2 and count 42, the summary reads "Sent to 40 of 42. 2 failed…".
    val failed = (response["failed"] as? JsonArray)?.size ?: 0
    val summary = if (failed > 0) {
        "Sent to $sent of $count. $failed failed — see the web console for details."
    } else {
        "Sent to all $sent accounts."
    }
    result.value = summary
    confirming.value = false
    confirmText.value = ""
}
