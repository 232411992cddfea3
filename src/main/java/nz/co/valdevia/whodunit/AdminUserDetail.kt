package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * Admin detail view for one user.
 */
@Serializable
data class AdminUserDetail(
    val id: String,
    val name: String,
    val email: String,
    val isAdmin: Boolean = false,
    /** True when this is the signed-in admin. */
    val isSelf: Boolean = false,
    /** True when this is the last remaining admin. */
    val isLastAdmin: Boolean = false,
    val themes: List<ThemeRef> = emptyList(),
    val purchases: List<AdminPurchase> = emptyList(),
    val parties: List<AdminParty> = emptyList()
)
