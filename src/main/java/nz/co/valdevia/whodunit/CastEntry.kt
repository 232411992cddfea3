package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * One line of the casting roster: a persona key and the name it is paired with.
 */
@Serializable
data class CastEntry(val key: String, val name: String)
