package dev.brimedor.hanami.storage

import dev.brimedor.hanami.api.player.DensityLevel
import java.util.UUID

/**
 * The persisted state of one player.
 *
 * [equipped] maps a slot id to the cosmetic id equipped in it. [unlocked] is the set of
 * cosmetic ids the player owns. The remaining fields are their preferences.
 */
data class StoredProfile(
    val uuid: UUID,
    val equipped: Map<String, String>,
    val unlocked: Set<String>,
    val showOthers: Boolean,
    val density: DensityLevel,
)
