package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * One row of the cast directory: a character's key, name, occupation and public blurb, whether the
 * character is in play, and the assigned player's name when known.
 */
@Serializable
data class CastDirectoryEntry(
    /** The character's persona key. */
    val key: String,
    val name: String,
    val occupation: String = "",
    /** Short public blurb for the character; empty when none is known. */
    val publicBio: String = "",
    /** Whether this entry is part of the current cast. */
    val inPlay: Boolean = true,
    /** The display name of the player assigned to this character, if known. */
    val playerName: String? = null,
)
