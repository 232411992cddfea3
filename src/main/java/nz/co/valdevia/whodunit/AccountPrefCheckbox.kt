package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * The mailing-list toggle. The checked value comes from [pref]; a change is run through
 * [prefAction], which is handed [reload], and its error is shown below the checkbox.
 */
class AccountPrefCheckbox(private val prefAction: Action) {
    @Composable
    fun ColumnScope.Content(pref: AnnouncementPref, reload: () -> Unit) {
        // Keyed on reload and prefAction so the lambda is rebuilt only when either changes. The
        // box always shows pref.enabled, so a click changes it only once pref itself changes.
        val onChange = remember(reload, prefAction) { { on: Boolean -> prefAction.run(reload) { setAnnouncementEnabled(on) } } }
        LabeledCheckbox(
            label = "Email me news and announcements (party invitations and game emails are always sent)",
            checked = pref.enabled,
            onCheckedChange = onChange,
        )
        ErrorText(prefAction.error)
    }
}
