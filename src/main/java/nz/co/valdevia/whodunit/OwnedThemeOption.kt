/*
 * Serializable record of one owned theme: player range, owned tiers, remaining plays, an unlimited
 * flag and its characters.
 */
package nz.co.valdevia.whodunit

import kotlinx.serialization.Serializable

/**
 * When decoding, only id and title are required; absent fields take these defaults.
 */
@Serializable
data class OwnedThemeOption(
  val id: String,
  val title: String,
  val minPlayers: Int = 0,
  val maxPlayers: Int = 0,
  val ownedTiers: List<String> = emptyList(),
  val playsRemaining: Long = 0L,
  val unlimited: Boolean = false,
  val characters: List<CharacterOption> = emptyList(),
)
