package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/** The tally of a party-wide broadcast: how many were sent of the total, and who wasn't reached. */
@Serializable
data class BroadcastResult(
    val sent: Int = 0,
    val total: Int = 0,
    val failed: Int = 0,
    val unreachedNames: List<String> = emptyList(),
)
