/*
 * Posts the current rating, comment and optional photo data as JSON to this token's game review
 * endpoint.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

internal suspend fun submitReview(
    token: String, rating: MutableState<Int>, comment: MutableState<String>,
    photo: MutableState<String?>,
) {
    val body = jsonOf(
        "rating" to rating.value,
        "comment" to comment.value,
        "photoDataUrl" to photo.value,
    )
    Api.post("/api/game/$token/review", body)
}
