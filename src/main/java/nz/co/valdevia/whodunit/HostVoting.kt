package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Voting round state for the host, including the sentenced player and endgame details.
 */
@Serializable
data class HostVoting(
    val copy: EliminationCopy = EliminationCopy(),
    val round: Int = 1,
    val maxRounds: Int = 3,
    val stage: String = "open",
    val nextAction: String? = null,
    val nextActionLabel: String? = null,
    val sentencedName: String? = null,
    val sentencedPlayerName: String? = null,
    val executionVerse: String? = null,
    val mermaidNote: String? = null,
    val executionVerdictText: String? = null,
    val executedNames: List<String> = emptyList(),
    val endgame: Endgame? = null,
)
