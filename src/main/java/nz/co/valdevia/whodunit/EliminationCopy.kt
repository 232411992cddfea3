package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Player-facing wording for one elimination round, shown on the host screen and to the players.
 */
@Serializable
data class EliminationCopy(
    /** Singular noun for whoever the group is hunting: "traitor". */
    val culpritNoun: String = "traitor",
    /** What the group is deciding in each round: "who walks the plank?". */
    val roundQuestion: String = "who walks the plank?",
    /** Phrase describing the selected player: "has been selected to walk the plank". */
    val sentencedPhrase: String = "has been selected to walk the plank",
    /** Label for the stage in which the named player may object. */
    val sentenceStageLabel: String = "the sentence",
    /** Label for the stage in which the sentence is carried out. */
    val carriedOutStageLabel: String = "the sentence is carried out",
    /** Objection note shown to the named player. */
    val objectionYou: String = "That's you! You may object out loud right up until the sentence is carried out.",
    /** Objection note shown to the rest of the crew. */
    val objectionThem: String = "They may object out loud right up until the sentence is carried out.",
    /** Headline for a player's own elimination. */
    val youAreOutHeadline: String = "You have walked the plank.",
    /** What happens next for an eliminated player. */
    val youAreOutBody: String =
        "You're dead and out of the game — you can no longer vote or take any active part, but " +
        "you can still watch the rest unfold.",
    /** Label above the list of those sent to their death. */
    val outListLabel: String = "Walked the plank",
    /** Result shown when an eliminated player was the traitor. */
    val guiltyVerdict: String =
        "A GUILTY pirate has been sent to their death — the traitor is no more!",
    /** Result shown when an eliminated player was an innocent. */
    val innocentVerdict: String = "An INNOCENT pirate has been sent to their death.",
    /** Label for the shrewd pirates' consolation prize. */
    val shrewdLabel: String = "Shrewd pirates",
    /** Shown when nobody earns the prize. */
    val noShrewdLine: String =
        "Nobody named the traitor in every round, so no pirate earns the shrewd pirate consolation prize.",
    /** Host-screen intro shown while players vote. */
    val hostVotingIntro: String = "Players are voting on who should walk the plank.",
    /** Host-console note covering the sentenced pirate's objection window. */
    val hostSentencedNote: String =
        "The player may object out loud right up until you carry out the sentence.",
    /** Label on the button that carries out the sentence. */
    val carryOutButton: String = "Carry out the sentence",
    /** Title of the host prep note. */
    val hostPrepTitle: String = "Before the party",
    /** Host prep paragraphs. */
    val hostPrepParagraphs: List<String> = emptyList(),
)
