@file:JvmName("MysteryCopyKt")

package nz.co.valdevia.whodunit

/**
 * Null or any unrecognised type falls back to the murder wording. Theft and betrayal use a
 * sidelined line where murder says the character died.
 */
fun mysteryCopy(type: String?): MysteryCopy = when (type) {
    "theft" -> MysteryCopy("thief", "The theft is discovered", "This character isn't part of this game's investigation.", "You are the thief. Deny everything.", "took it.", "The thief was", "what you took")
    "betrayal" -> MysteryCopy("traitor", "The betrayal is uncovered", "This character isn't part of this game's investigation.", "You are the traitor. Deny everything.", "betrayed the group.", "The traitor was", "what you did")
    else -> MysteryCopy("murderer", "The body is found", "You have died.", "You are the murderer. Deny everything.", "did it.", "The murderer was", "what you did")
}
