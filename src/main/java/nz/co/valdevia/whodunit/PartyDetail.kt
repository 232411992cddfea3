package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Only id and name lack defaults, so decoding fails when either is missing, while every other
 * absent field takes its default, such as status "setup" or an empty list. With default settings,
 * fields still equal to their defaults are left out when encoding.
 */
@Serializable
data class PartyDetail(
    val id: String,
    // The seat token held by this device, if any.
    val mySeatToken: String? = null,
    // Whether the caller may delete this party.
    val canDelete: Boolean = false,
    // The character this device plays in the party; null when it holds no seat.
    val mySeatCharacter: String? = null,
    val name: String,
    val venue: String? = null,
    val status: String = "setup",
    // The narrative phase the host advances through; distinct from the lobby `status`.
    val currentPhaseKey: String? = null,
    // The title of the party's theme.
    val themeTitle: String = "",
    // The declared mystery kind; defaults to "murder" when absent.
    val mysteryType: String = "murder",
    // The narrative phases of the party.
    val phases: List<HostPhase> = emptyList(),
    // The victim reveal payload; null when absent.
    val victimReveal: VictimReveal? = null,
    // The solution summary; null when absent.
    val solutionSummary: SolutionSummary? = null,
    // Per-guest accusation progress.
    val accusationProgress: List<AccusationProgressRow> = emptyList(),
    val guests: List<HostGuest> = emptyList(),
    val availableCharacters: List<AvailableCharacter> = emptyList(),
    val results: List<ResultRow> = emptyList(),
    val reviews: List<PartyReview> = emptyList(),
    // Accusation vote resolution.
    val voting: HostVoting? = null,
)
