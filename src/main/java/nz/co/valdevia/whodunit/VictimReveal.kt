/*
 * Carries the serializable details revealed about a victim; each field defaults to null when
 * absent.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class VictimReveal(
    val victimName: String? = null,
    val howItHappened: String? = null,
    val weapon: String? = null,
    val location: String? = null,
    val bodyFinderName: String? = null,
)
