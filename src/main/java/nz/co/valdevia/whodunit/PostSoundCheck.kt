/*
 * Posts the sound check result for a game token; a null or false answer is sent as soundOk false.
 */
package nz.co.valdevia.whodunit

import androidx.compose.runtime.MutableState

suspend fun postSoundCheck(token: String, soundAnswer: MutableState<Boolean?>) {
    Api.post(
        "/api/game/$token/setup-check",
        jsonOf("soundOk" to (soundAnswer.value == true)),
    )
}
