package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Whether the named player has submitted.
 */
@Serializable
data class VoterStatus(val name: String, val submitted: Boolean = false)
