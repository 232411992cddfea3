package nz.co.valdevia.whodunit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Small async wrapper: sets `busy`, runs `block` on [scope], catches common failures
 * into `error`, and invokes optional [onDone] on success.
 */
class Action(private val scope: CoroutineScope) {
    var busy by mutableStateOf(false)
    var error by mutableStateOf("")

    fun run(onDone: () -> Unit = {}, block: suspend () -> Unit) {
        // Set before launch, so busy shows at once and the last error clears.
        busy = true; error = ""
        scope.launch {
            // onDone runs only if block returns normally; a throw from onDone lands in error too.
            try { block(); onDone() }
            catch (e: ApiException) { error = e.message ?: "Something went wrong." }
            catch (e: CancellationException) { throw e } // never swallow coroutine cancellation
            catch (e: Exception) { error = e.message ?: "Something went wrong." }
            finally { busy = false }
        }
    }
}
