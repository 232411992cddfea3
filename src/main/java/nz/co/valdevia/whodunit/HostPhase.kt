package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * One narrative phase as the host sees it; order is the phase's own number, and hostScript the
 * private notes for running it.
 */
@Serializable
data class HostPhase(
    val key: String,
    val label: String,
    val order: Int = 0,
    val hostScript: String = "",
)
