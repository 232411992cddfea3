package nz.co.valdevia.whodunit

/**
 * Game wording per mystery type, built only by mysteryCopy.
 */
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
     * The tail is spliced right after "$partner knows", so it must read as an object clause, e.g.
     * "what you took".
     */
    fun accompliceRevealToCulprit(partner: String) =
        "You're not carrying this alone in this game — $partner knows $accompliceCulpritTail, and has agreed to help you cover for it if anyone gets close. Keep your stories straight."
    fun accompliceRevealToAccomplice(culpritName: String) =
        "$culpritName has taken you into their confidence about something they'd never survive the rest of the table finding out. Nobody else knows you're involved — you've agreed to help cover for them if anyone gets close. Deny everything, same as they will."
}
