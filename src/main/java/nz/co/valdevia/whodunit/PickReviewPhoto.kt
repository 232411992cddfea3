/*
 * Encodes the picked image URI and stores the result, which may be null, in the shared photo
 * state.
 */
package nz.co.valdevia.whodunit

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

internal suspend fun pickReviewPhoto(
    context: Context, uri: Uri, photo: MutableState<String?>,
) {
    photo.value = encodePhoto(context, uri)
}
