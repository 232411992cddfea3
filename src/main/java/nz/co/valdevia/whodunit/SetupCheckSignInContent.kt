/*
 * Shows one of three messages chosen from the SetupCheckInfo flags, and offers a sign-in button
 * only when neither flag is set.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** Body of the sign-in step: explains which account is in use or offers to sign in. */
internal class SetupCheckSignInContent(
    private val info: SetupCheckInfo,
    private val onSignIn: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // signedInAsGuest is checked first, so when both flags are true the matching-account
        // message wins; signedIn alone means another account is active.
        when {
            info.signedInAsGuest -> Muted("You're signed in as ${info.signedInEmail}. That's the one to use on the night.")
            info.signedIn -> Muted("This app is signed in as ${info.signedInEmail}, but your invitation went to a different address. Sign out from My games, then sign in with the email your invitation was sent to.")
            else -> {
                Muted("Sign in with the email your invitation was sent to. No login yet? Open your invitation, accept it and choose a password first.")
                // onSignIn comes from the owner and is passed straight through.
                PrimaryButton("Sign in", onClick = onSignIn)
            }
        }
    }
}
