package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/** Elimination voting state for one guest; every field has a default so partial payloads decode. */
@Serializable
data class GuestVoting(
    val copy: EliminationCopy = EliminationCopy(),
    val round: Int = 1,
    val maxRounds: Int = 3,
    val stage: String = "open",
    val sentenced: SentencedPlayer? = null,
    val youAreSentenced: Boolean = false,
    val youAreExecuted: Boolean = false,
    val youCanVote: Boolean = false,
    val executionVerse: String? = null,
    val mermaidNote: String? = null,
    val executionVerdict: String? = null,
    val executionVerdictText: String? = null,
    val executedNames: List<String> = emptyList(),
    val voters: List<VoterStatus> = emptyList(),
    val endgame: Endgame? = null,
)
