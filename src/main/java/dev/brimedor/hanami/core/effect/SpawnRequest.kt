package dev.brimedor.hanami.core.effect

import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import java.util.UUID

/**
 * A request from core to spawn a new linger effect at an anchor position.
 *
 * [durationTicks] here is the effect's own [EffectManager] lifetime — the
 * manager uses it to prune the effect.
 */
sealed interface SpawnRequest {
    /**
     * Carries no start tick. EffectManager.apply stamps the current tick when creating the effect.
     */
    data class Linger(
        val definition: CosmeticDefinition,
        val ownerUuid: UUID,
        val privateTo: UUID?,
        val worldId: UUID,
        val x: Double,
        val y: Double,
        val z: Double,
        val yaw: Float,
        val durationTicks: Int,
    ) : SpawnRequest
}
