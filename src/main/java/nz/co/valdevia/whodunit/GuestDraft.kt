package nz.co.valdevia.whodunit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Editable guest entry backed by Compose snapshot state.
class GuestDraft(name: String = "", email: String = "") {
    /**
     * Constructor arguments only seed the state; later edits recompose whatever reads them.
     */
    var name by mutableStateOf(name)
    var email by mutableStateOf(email)
}
