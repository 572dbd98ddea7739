package dev.brimedor.hanami.core.effect

import dev.brimedor.hanami.core.tick.EffectSnapshot
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import java.util.UUID

/**
 * A live server-side effect instance, turned into an [EffectSnapshot] each tick.
 */
class ActiveEffect(
    val kind: EffectKind,
    val definition: CosmeticDefinition,
    val ownerUuid: UUID,
    val privateTo: UUID?,
    val worldId: UUID,
    val x: Double,
    val y: Double,
    val z: Double,
    val yaw: Float,
    val startTick: Long,
    val durationTicks: Int,
    val vx: Double = 0.0,
    val vy: Double = 0.0,
    val vz: Double = 0.0,
) {
    // Stable per-instance salt derived from the owner and the start tick.
    private val salt: Int = (ownerUuid.hashCode() xor startTick.toInt()) and 0x7FFFFFFF

    /**
     * The check is strict, so an effect lives for durationTicks + 1 ticks. For example, startTick
     * 100 and durationTicks 20 stay live through tick 120 and expire at 121.
     */
    fun isExpired(tick: Long): Boolean = (tick - startTick) > durationTicks

    /**
     * ageTicks runs from 0 at startTick up to durationTicks on the last live tick.
     */
    fun snapshot(tick: Long): EffectSnapshot = EffectSnapshot(
        kind = kind,
        definition = definition,
        ownerUuid = ownerUuid,
        privateTo = privateTo,
        worldId = worldId,
        x = x, y = y, z = z, yaw = yaw,
        vx = vx, vy = vy, vz = vz,
        ageTicks = tick - startTick,
        durationTicks = durationTicks,
        salt = salt,
    )
}
