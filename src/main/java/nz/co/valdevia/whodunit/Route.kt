package nz.co.valdevia.whodunit

/**
 * Sealed, so every exhaustive when over routes must handle a newly added route before it compiles.
 */
sealed interface Route {
    data object Home : Route
    data object SignIn : Route
    data object Dashboard : Route
    data object Account : Route

    // Theme library.
    data object MyGames : Route
    data object NewParty : Route
    data object Themes : Route
    data class ThemeDetail(val slug: String) : Route

    // Party detail / Assign / Setup-check.
    data class Party(val id: String) : Route
    // Public guest invite link.
    data object InviteLink : Route
    data class Assign(val id: String) : Route
    /**
     * Keyed by a token, not a party id like Party and Assign.
     */
    data class SetupCheck(val token: String) : Route
    // A guest's game, keyed by invite token.
    data class Play(val token: String) : Route

    // Admin portal.
    data object Admin : Route
    data object AdminThemes : Route
    data object AdminReviews : Route
    data class AdminLiveParty(val id: String) : Route
    data object AdminUsers : Route
    data object AdminBroadcast : Route
    data class AdminUser(val id: String) : Route

    // Host signup landing.
    data object HostSignup : Route
}
