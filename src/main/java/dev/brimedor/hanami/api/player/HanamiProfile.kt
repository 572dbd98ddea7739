/*
 * Declares a read-only view of one player's cosmetic state: at most one equipped cosmetic per
 * type, unlocked ids, showOthers and density.
 */
package dev.brimedor.hanami.api.player

import dev.brimedor.hanami.api.cosmetic.CosmeticId
import dev.brimedor.hanami.api.cosmetic.CosmeticType
import java.util.UUID

/**
 * The cosmetic state of a player.
 */
interface HanamiProfile {
    val uuid: UUID
    val equipped: Map<CosmeticType, CosmeticId>
    val unlocked: Set<CosmeticId>
    val showOthers: Boolean
    val density: DensityLevel
}
