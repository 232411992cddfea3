package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * An account e-mail together with its games; both fields fall back to empty when absent.
 */
@Serializable
data class MyGames(
    val email: String = "",
    val games: List<MyGame> = emptyList()
)
