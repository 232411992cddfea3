/*
 * Supplies the wording that changes with the mystery type, so callers get role and reveal text
 * without branching on the type. mysteryCopy maps a type string to one filled-in MysteryCopy. The
 * two accomplice methods combine a name with the private tail phrase inside fixed sentences.
 */
package nz.co.valdevia.whodunit

class MysteryCopy(
    val culprit: String,
    val discoveryLabel: String,
    val awayLine: String,
    val accusedLine: String,
    val didItVerb: String,
    val culpritWasLabel: String,
    private val accompliceCulpritTail: String,
) {
    val soleActorLine = "Nobody else knows. You're in this alone."
    /**
     * The tail completes "knows …": for theft this reads "Sam knows what you took" when partner is
     * "Sam".
     */
    fun accompliceRevealToCulprit(partner: String) =
        "You're not carrying this alone in this game — $partner knows $accompliceCulpritTail, and has agreed to help you cover for it if anyone gets close. Keep your stories straight."
    fun accompliceRevealToAccomplice(culpritName: String) =
        "$culpritName has taken you into their confidence about something they'd never survive the rest of the table finding out. Nobody else knows you're involved — you've agreed to help cover for them if anyone gets close. Deny everything, same as they will."
}

/**
 * Only exact "theft" and "betrayal" match; null or any other string, including other casing, falls
 * back to murder wording.
 */
fun mysteryCopy(type: String?): MysteryCopy = when (type) {
    "theft" -> MysteryCopy("thief", "The theft is discovered", "This character isn't part of this game's investigation.", "You are the thief. Deny everything.", "took it.", "The thief was", "what you took")
    "betrayal" -> MysteryCopy("traitor", "The betrayal is uncovered", "This character isn't part of this game's investigation.", "You are the traitor. Deny everything.", "betrayed the group.", "The traitor was", "what you did")
    else -> MysteryCopy("murderer", "The body is found", "You have died.", "You are the murderer. Deny everything.", "did it.", "The murderer was", "what you did")
}
