package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/** Minimal theme reference. */
@Serializable
data class ThemeRef(
    val id: String,
    val title: String
)
