/*
 * Lets an admin grant a user a tier by picking one of the user's own themes and one of three fixed
 * tiers. The two choices live in MutableState objects passed in from outside. The choices are read
 * and written only through AdminUserScreenContent helpers. The Grant button calls onGrant, which
 * reads those same states and hands reload to action.run.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The grant-tier card with its theme and tier pickers and grant action. */
class AdminGrantCardContent(
    private val u: AdminUserDetail,
    private val action: Action,
    private val reload: () -> Unit,
    private val id: String,
    private val grantTheme: MutableState<String>,
    private val grantTier: MutableState<String>,
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        Stamp("Grant a tier")
        val themes = u.themes.map { it.id to it.title }
        val theme = AdminUserScreenContent.grantThemeValue(grantTheme)
        Picker("Theme", themes, theme, { AdminUserScreenContent.setGrantTheme(grantTheme, it) })
        // The posted tier keys are fixed here, and tierLabel only supplies the text shown for
        // each.
        val tiers = listOf("small", "medium", "large").map { it to tierLabel(it) }
        val tier = AdminUserScreenContent.grantTierValue(grantTier)
        Picker("Tier", tiers, tier, { AdminUserScreenContent.setGrantTier(grantTier, it) })
        // Grant stays disabled while the selected theme value is blank.
        SecondaryButton("Grant", enabled = theme.isNotBlank(), onClick = { onGrant(action, reload, id, grantTheme, grantTier) })
    }

    companion object {
        /** Grant a tier: POST the selected theme and tier for the user. */
        fun onGrant(
            action: Action,
            reload: () -> Unit,
            id: String,
            grantTheme: MutableState<String>,
            grantTier: MutableState<String>,
        ) = action.run(reload) {
            // The body takes the state values at click time, not the ones read during composition.
            Api.post(
                "/api/admin/users/$id/purchases",
                jsonOf("plotThemeId" to AdminUserScreenContent.grantThemeValue(grantTheme), "tier" to AdminUserScreenContent.grantTierValue(grantTier)),
            )
        }
    }
}
