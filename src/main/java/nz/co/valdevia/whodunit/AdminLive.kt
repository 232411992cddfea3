package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Snapshot for the admin live view: the party plus each guest's current state.
 */
@Serializable
data class AdminLive(
    val party: AdminLiveParty = AdminLiveParty(),
    val guests: List<AdminLiveGuest> = emptyList(),
    /** Host-only voting tally for the admin, or null when there is none. */
    val voting: HostVoting? = null
)
