/*
 * Compose screens for signed-out entry and the host's account, all drawn inside shared
 * `Screen`/`Column` layouts and moving between each other by pushing and popping `Route` values on
 * `nav`. `HomeScreen` only routes; `InviteLinkScreen` turns pasted text into a `Route.Play`
 * through `extractInviteToken`. The sign-in, signup and account forms keep each input in a
 * remembered `MutableState` and pass those holders, not copied strings, to helper calls run
 * through an action object whose `busy` and `error` drive the button and the error line.
 * Data-backed sections (email settings, the games list) are delegated to `Loader`, which supplies
 * the loaded value and a `reload` callback.
 */
package nz.co.valdevia.whodunit

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Branded landing with the sign-in options and a teaser of how the game works. */
@Composable
fun HomeScreen(nav: Nav) = Column(
    Modifier.fillMaxSize().background(navy).statusBarsPadding()
        .verticalScroll(rememberScrollState()).padding(24.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.spacedBy(14.dp),
) {
    // The logo is decorative, so a null `contentDescription` keeps screen readers from announcing
    // it.
    Image(
        painter = painterResource(id = R.drawable.wd_logo),
        contentDescription = null,
        contentScale = ContentScale.Fit,
        modifier = Modifier.fillMaxWidth().height(180.dp),
    )

    Text("Dinner-party murder mysteries on your phone", color = brass, modifier = Modifier.padding(bottom = 12.dp))

    // Each button pushes onto `nav` rather than replacing, so popping from any of these screens
    // comes back here.
    PrimaryButton("Sign in") { nav.push(Route.SignIn) }
    SecondaryButtonOnDark("Create an account") { nav.push(Route.HostSignup) }
    SecondaryButtonOnDark("I have an invite link") { nav.push(Route.InviteLink) }
    SecondaryButtonOnDark("Browse themes") { nav.push(Route.Themes) }

    // A composition local can only be read during composition, so the function is captured here
    // and merely invoked inside the click lambda.
    val checkForUpdates = LocalCheckForUpdates.current
    // The same version number is hard-coded again in `AccountScreen`; the two strings must be
    // changed together.
    Text("Version 1.19 · Check for updates", color = brass, fontSize = 14.sp,
        modifier = Modifier.clickable { checkForUpdates() }.padding(vertical = 4.dp))

    Column(
        Modifier.fillMaxWidth().padding(top = 36.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("CASE FILES — A NEW CULPRIT EVERY PLAYTHROUGH", color = blood, fontSize = 12.sp, letterSpacing = 1.5.sp)
        Text(
            "Someone at your table is a murderer… or a thief… or a despicable traitor…",
            color = parchment, fontSize = 26.sp, fontWeight = FontWeight.Bold, lineHeight = 32.sp,
        )
        Text(
            "Pick a mystery. Invite your guests. Everyone gets a character, a backstory, and a phone full of secrets. " +
                "One of them could be a victim, and one or more guests could be the guilty party. Nobody knows which — " +
                "not even the app, until the night begins.",
            color = parchment.copy(alpha = 0.8f), fontSize = 15.sp, lineHeight = 22.sp,
        )
        HomeStep("01", "Purchase a theme, replay it multiple times — a new culprit every time.")
        HomeStep("02", "You control the night from a host panel — reveal the crime, drop clues, score the room.")

        Column(
            Modifier.fillMaxWidth().border(1.dp, brass.copy(alpha = 0.5f), RoundedCornerShape(8.dp)).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text("RETURNING HOSTS SAVE", color = brass, fontSize = 12.sp, letterSpacing = 1.5.sp)
            Text(
                "Already own one theme? Get 20% off every additional theme you buy — " +
                    "the discount applies automatically at checkout.",
                color = parchment.copy(alpha = 0.8f), fontSize = 14.sp, lineHeight = 20.sp,
            )
        }
    }
}

@Composable
private fun HomeStep(title: String, body: String) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, color = brass, fontSize = 12.sp, letterSpacing = 1.5.sp)
        Text(body, color = parchment.copy(alpha = 0.8f), fontSize = 14.sp, lineHeight = 20.sp)
    }
}

/**
 * Outlined variant with a brass border and parchment text, for legibility on the navy background.
 */
@Composable
private fun SecondaryButtonOnDark(text: String, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, brass),
    ) { Text(text, color = parchment) }
}

/** Invitees paste the full link from their email; we extract the token. */
@Composable
fun InviteLinkScreen(nav: Nav) = Screen("Invite link", onBack = { nav.pop() }) {
    // `remember` keeps the text across recompositions only; a configuration change that recreates
    // the composition starts it empty.
    var link by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    Body("Paste the link from your invitation email.")
    Field(link, { link = it }, "Invite link")
    ErrorText(error)
    // The error stays on screen until the next tap; a valid token leaves this screen by pushing
    // the play route.
    PrimaryButton("Open my game", enabled = link.isNotBlank()) {
        val token = extractInviteToken(link)
        if (token == null) error = "That doesn't look like an invite link."
        else nav.push(Route.Play(token))
    }
}

/** Pull the token out of a pasted `…/play/<token>` URL, or accept a bare token. */
fun extractInviteToken(text: String): String? {
    val trimmed = text.trim()
    // A `/play/` segment wins anywhere in the text and accepts a token of any length:
    // `…/play/abc_12-Z?ref=1` yields `abc_12-Z`, because `?` is outside the character class and
    // ends the match.
    Regex("""/play/([A-Za-z0-9_-]+)""").find(trimmed)?.let { return it.groupValues[1] }
    // Without a `/play/` segment the whole trimmed text must be a bare token of at least 16
    // allowed characters, so `abc` or a URL without that segment returns null.
    return if (trimmed.matches(Regex("""[A-Za-z0-9_-]{16,}"""))) trimmed else null
}

/** Host sign-in: email + password, with a create-account link for first-time hosts. */
@Composable
fun SignInScreen(nav: Nav, onLoggedIn: (SessionInfo) -> Unit) = Screen("Sign in", onBack = { nav.pop() }) {
    // The state holders are kept alongside the delegated vars because the helper calls take the
    // holders themselves and read them when the action runs.
    val emailState = remember { mutableStateOf("") }
    var email by emailState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    val trustedState = remember { mutableStateOf(false) }
    var trusted by trustedState
    var resetSent by remember { mutableStateOf(false) }
    val action = rememberAction()
    val resetAction = rememberAction()
    Field(email, { email = it }, "Email", email = true)
    Field(password, { password = it }, "Password", secure = true)
    LabeledCheckbox("Trust this device", trusted) { trusted = it }
    ErrorText(action.error)
    // Email is checked with `isNotBlank` but password with `isNotEmpty`, so a password made only
    // of spaces still enables the button.
    PrimaryButton("Sign in", enabled = email.isNotBlank() && password.isNotEmpty(), busy = action.busy) {
        action.run { signInLogin(onLoggedIn, emailState, passwordState, trustedState) }
    }
    // A separate action object gives the reset request its own busy and error state, so a failed
    // reset doesn't overwrite a sign-in error or vice versa.
    TextButton(
        onClick = { resetAction.run(onDone = { resetSent = true }) { forgotPassword(emailState) } },
        enabled = email.isNotBlank(),
    ) { Text("Forgot password?") }
    // The wording doesn't reveal whether the account exists, and `resetSent` stays true for the
    // rest of this screen's life once set.
    if (resetSent) Muted("If an account exists for that email, a reset link is on its way.")
    ErrorText(resetAction.error)

    // Re-send a verification email for unverified accounts.
    val resendAction = rememberAction()
    // The notice is set only through `onDone`, so a failed resend leaves it empty and shows
    // `resendAction.error` instead.
    var notice by remember { mutableStateOf("") }
    TextButton(
        onClick = {
            resendAction.run(onDone = {
                notice = "If that address has an unverified account, a verification email will be sent."
            }) { resendVerification(emailState) }
        },
        enabled = email.isNotBlank(),
    ) { Text("Didn't get a verification email? Resend it") }
    if (notice.isNotEmpty()) Muted(notice)
    ErrorText(resendAction.error)

    TextButton(onClick = { nav.push(Route.HostSignup) }) { Text("Create an account") }
    Muted("Invited to play? Open your invitation link to create your account, then sign in here.")
    TextButton(onClick = { nav.push(Route.InviteLink) }) { Text("I have an invite link") }
}

/** Host self-signup: creates an account then asks them to verify their email before signing in. */
@Composable
fun HostSignupScreen(nav: Nav, onLoggedIn: (SessionInfo) -> Unit) = Screen("Create account", onBack = { nav.pop() }) {
    val nameState = remember { mutableStateOf("") }
    var name by nameState
    val emailState = remember { mutableStateOf("") }
    var email by emailState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    val verifyNoticeState = remember { mutableStateOf(false) }
    val verifyNotice by verifyNoticeState
    val action = rememberAction()
    // `verifyNoticeState` is the only switch between the form and the check-your-email view; the
    // submit helper receives it so the outcome of signup can flip it.
    if (verifyNotice) {
        Heading("Check your email")
        Body("We've sent a verification link to $email. Open it, then come back and sign in.")
        // Reached as Home, SignIn, HostSignup, the two pops return to Home and the push leaves
        // Home, SignIn, rather than stacking a second SignIn on top.
        PrimaryButton("Go to sign in") { nav.pop(); nav.pop(); nav.push(Route.SignIn) }
    } else {
        Field(name, { name = it }, "Your name")
        Field(email, { email = it }, "Email", email = true)
        Field(password, { password = it }, "Password (8+ characters)", secure = true)
        ErrorText(action.error)
        // `length >= 8` counts UTF-16 chars, so the button enables on the eighth character typed;
        // name and email need only be non-blank.
        PrimaryButton(
            "Create account",
            enabled = name.isNotBlank() && email.isNotBlank() && password.length >= 8,
            busy = action.busy,
        ) {
            // Setting verifyNoticeState switches this screen to the check-your-email view instead of the
            // form.
            action.run { submitHostSignup(onLoggedIn, nameState, emailState, passwordState, verifyNoticeState) }
        }
    }
}

/** Signed-in host's account page: password change, email settings and app version. */
@Composable
fun AccountScreen(nav: Nav) = Screen("My account", onBack = { nav.pop() }) {
    val currentState = remember { mutableStateOf("") }
    var current by currentState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    var confirm by remember { mutableStateOf("") }
    var done by remember { mutableStateOf(false) }
    val action = rememberAction()

    Heading("Change password", 20)
    // Every edit clears `done`, so "Password updated." disappears as soon as the user starts
    // typing again.
    Field(current, { current = it; done = false }, "Current password", secure = true)
    Field(password, { password = it; done = false }, "New password (8+ characters)", secure = true)
    Field(confirm, { confirm = it; done = false }, "Confirm new password", secure = true)
    // The mismatch message waits until something is typed in the confirm field, so an empty form
    // doesn't open with an error.
    if (confirm.isNotEmpty() && password != confirm) ErrorText("Passwords don't match.")
    ErrorText(action.error)
    if (done) Muted("Password updated.")

    PrimaryButton(
        "Change password",
        enabled = current.isNotEmpty() && password.length >= 8 && password == confirm,
        busy = action.busy,
    ) {
        // `confirm` isn't passed to the save helper because the button is enabled only when it
        // equals `password`; on success all three fields are cleared and the notice is shown.
        action.run(onDone = { done = true; current = ""; password = ""; confirm = "" }) {
            saveAccountPassword(currentState, passwordState)
        }
    }

    Heading("Email settings", 20)
    // Its own action object keeps preference-toggle busy and error state apart from the password
    // form above.
    val prefsAction = rememberAction()
    // `Loader` fetches the preference with `loadAnnouncementPref` and hands the result plus a
    // `reload` callback to the checkbox content, which runs its changes through `prefsAction`.
    Loader(loader = { loadAnnouncementPref() }) { prefs, reload -> with(AccountPrefCheckbox(prefsAction)) { Content(prefs, reload) } }

    Heading("App", 20)
    Muted("Whodunit version 1.19")
    val checkForUpdates = LocalCheckForUpdates.current
    SecondaryButton("Check for updates", onClick = checkForUpdates)
}

/** The signed-in host's own purchased games — the play-link list. */
@Composable
fun MyGamesScreen(nav: Nav, onLogout: () -> Unit) = Screen(
    title = "Your games",
    actions = { TextButton(onClick = onLogout) { Text("Log out") } },
) {
    // No `onBack` is given, so the only exit offered in the top bar is Log out; the loaded games
    // and `reload` go to `MyGamesLoaderContent` together with `nav`.
    Loader(loader = { loadMyGames() }) { data, reload -> MyGamesLoaderContent(nav, data, reload) }
}
