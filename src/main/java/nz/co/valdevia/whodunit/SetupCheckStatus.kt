/*
 * Serializable record of a guest's phone check, with every field optional and null by default.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

@Serializable
data class SetupCheckStatus(
    val sentAt: String? = null,
    val checkedAt: String? = null,
    val platform: String? = null,
    val soundOk: Boolean? = null,
)
