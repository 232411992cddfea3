/*
 * Holds one immutable, serializable snapshot of game data for a single guest, grouping party and
 * RSVP details, role flags, solution fields, clues, cast lists, reviews, a sound cue and voting
 * into one value with no behaviour of its own.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each as optional when decoding and
 * fills in the default for any that is absent. Nullable fields default to null and lists to empty,
 * so input with no fields still yields a usable instance. As a data class, it is updated through
 * copy, and equality compares every field.
 */
@Serializable
data class GameState(
    val guestName: String = "",
    val partyName: String = "",
    val venue: String? = null,
    val partyStatus: String = "",
    // RSVP & accounts
    val rsvpStatus: String = "invited",
    val rsvpMessage: String? = null,
    val canCreateLogin: Boolean = false,
    val hasLogin: Boolean = false,
    val loginRequired: Boolean = false,
    val childRole: Boolean = false,
    val currentPhase: Phase? = null,
    val mysteryType: String = "murder",
    val character: GameCharacter? = null,
    val isVictim: Boolean = false,
    val isMurderer: Boolean = false,
    val isAccomplice: Boolean = false,
    val partnerName: String? = null,
    val suggestedDiversion: Diversion? = null,
    val myAlibi: Alibi? = null,
    val youHaveDied: Boolean = false,
    val victimName: String? = null,
    val bodyFinderName: String? = null,
    val foundBodyItems: List<String>? = null,
    // Solution
    val solutionRevealed: Boolean = false,
    val murdererName: String? = null,
    val murdererMotive: String? = null,
    val accompliceName: String? = null,
    val solutionHowItHappened: String? = null,
    val solutionWeapon: String? = null,
    val solutionLocation: String? = null,
    val solutionEvidence: List<SolutionEvidence> = emptyList(),
    val myAccusationResult: AccusationResult? = null,
    val scoreboard: List<ScoreRow> = emptyList(),
    // Clue log and cast roster
    val clues: List<Clue> = emptyList(),
    val castList: List<CastEntry> = emptyList(),
    val castDirectory: List<CastDirectoryEntry> = emptyList(),
    val myAccusationCharacterKey: String? = null,
    // Guest reviews
    val canReview: Boolean = false,
    val myReview: MyReview? = null,            // this guest's existing review, if any
    val soundCue: SoundCue? = null,
    val voting: GuestVoting? = null,
)
