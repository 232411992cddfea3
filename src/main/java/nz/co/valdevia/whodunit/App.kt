package nz.co.valdevia.whodunit

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Root composable: a hand-rolled back-stack switcher over [Route]s.
 *
 * - Decides the start route once from the current session: signed-in → Dashboard, else Home.
 * - A deep-link token, if given, opens Play(token) (or SetupCheck(token) when [deepLinkCheck])
 *   above the start route.
 * - Hardware/gesture back pops the screen stack via [BackHandler] when [Nav.canPop]; otherwise
 *   the platform default applies.
 *
 * @param deepLinkToken A play token from a deep link, if any.
 * @param deepLinkCheck True when the deep link asked for the pre-game setup check.
 * @param onDashboardVisit Called whenever the dashboard becomes the current screen.
 */
@Composable
fun App(deepLinkToken: String?, deepLinkCheck: Boolean = false, onDashboardVisit: () -> Unit) {
    // Start route: Dashboard if there's already a host session, else Home.
    // A deep-linked token lands the player on Play above the start route.
    var nav by remember { mutableStateOf<Nav?>(null) }
    // null means signed out.
    val host = remember { mutableStateOf<HostInfo?>(null) }

    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) {
        // Any failure to fetch the session, network or otherwise, is treated as signed out and
        // starts on Home instead of crashing.
        val session = runCatching { Api.session() }.getOrNull()
        host.value = session?.host
        val start: Route = if (session?.host != null) Route.Dashboard else Route.Home
        val initial = Nav(start)
        // A deep-link token opens straight to Play (or the pre-game check), above the start.
        if (deepLinkToken != null) {
            // Pushing above the start route means popping Play or SetupCheck lands on Dashboard or
            // Home, not out of the app.
            initial.push(
                if (deepLinkCheck) Route.SetupCheck(deepLinkToken) else Route.Play(deepLinkToken)
            )
        }
        // Nav is published only once it is complete, so the first real frame already shows the
        // deep-linked screen rather than the start route.
        nav = initial
    }
    // A delegated var can't be smart-cast, so this local copy lets the code below use n as
    // non-null after the null check.
    val n = nav
    // Tell the caller each time the dashboard is shown.
    LaunchedEffect(n?.current) {
        // Keyed on the current route, so this fires once per arrival on Dashboard, not on every
        // recomposition while it stays there.
        if (n?.current == Route.Dashboard) onDashboardVisit()
    }

    if (n == null) {
        // Branded splash while the session resolves.
        Box(Modifier.fillMaxSize().background(navy), contentAlignment = Alignment.Center) {
            Image(
                painterResource(R.drawable.wd_logo), null,
                Modifier.fillMaxWidth().padding(24.dp),
            )
            CircularProgressIndicator(
                Modifier.align(Alignment.BottomCenter).padding(64.dp), color = brass,
            )
        }
        // Returning here means no BackHandler is registered during the splash, so back keeps its
        // platform default.
        return
    }

    // Hardware/gesture back pops a screen; with nothing to pop, let the default apply.
    BackHandler(enabled = n.canPop) { n.pop() }

    // Keep the account sound listener running while signed in.
    host.value?.let { hs -> AccountSoundListener(hs.email) }

    fun loggedIn(info: SessionInfo) {
        host.value = info.host
        n.reset(Route.Dashboard)
    }

    fun logout() {
        // State is cleared only after Api.logout returns; if it throws, the host and the screen
        // stack stay as they were.
        scope.launch {
            Api.logout()
            host.value = null
            n.reset(Route.Home)
        }
    }

    CompositionLocalProvider(localAuthLost provides {
        // Lost auth drops the session back to Home.
        host.value = null
        n.reset(Route.Home)
    }) {
        val current = n.current
        when (current) {
            Route.Home -> HomeScreen(n)
            Route.InviteLink -> InviteLinkScreen(n)
            Route.SignIn -> SignInScreen(n, ::loggedIn)
            // Same login callback as SignIn.
            Route.HostSignup -> HostSignupScreen(n, ::loggedIn)
            Route.Dashboard -> DashboardScreen(n, onLogout = ::logout)
            Route.MyGames -> MyGamesScreen(n, onLogout = ::logout)
            Route.Account -> AccountScreen(n)
            Route.NewParty -> NewPartyScreen(n)
            is Route.Party -> PartyScreen(n, current.id)
            is Route.Assign -> AssignScreen(n, current.id)
            Route.Themes -> ThemesScreen(n)
            is Route.ThemeDetail -> ThemeDetailScreen(n, current.slug)
            is Route.Play -> PlayScreen(
                token = current.token,
                onBack = { n.pop() },
                onSetupCheck = { n.push(Route.SetupCheck(current.token)) },
                onSignIn = { n.push(Route.SignIn) },
            )
            is Route.SetupCheck -> SetupCheckScreen(
                token = current.token,
                onBack = { n.pop() },
                onSignIn = { n.push(Route.SignIn) },
            )
            // Admin console.
            Route.Admin -> AdminScreen(n)
            Route.AdminThemes -> AdminThemesScreen(n)
            Route.AdminReviews -> AdminReviewsScreen(n)
            Route.AdminUsers -> AdminUsersScreen(n)
            Route.AdminBroadcast -> AdminBroadcastScreen(n)
            is Route.AdminUser -> AdminUserScreen(n, current.id)
            is Route.AdminLiveParty -> AdminLiveScreen(n, current.id)
        }
    }
}
