package dev.brimedor.hanami.core.tick

import dev.brimedor.hanami.core.effect.EffectKind
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import java.util.UUID

/** An emote/linger/arc effect instance as seen by a module during compute. */
class EffectSnapshot(
    val kind: EffectKind,
    val definition: CosmeticDefinition,
    val ownerUuid: UUID,
    val privateTo: UUID?,
    val worldId: UUID,
    val x: Double,
    val y: Double,
    val z: Double,
    val yaw: Float,
    /** Velocity components. */
    val vx: Double,
    val vy: Double,
    val vz: Double,
    /** Ticks since the effect started. */
    val ageTicks: Long,
    val durationTicks: Int,
    val salt: Int,
) {
    /** Progress through the effect: 0 at start, 1 at expiry. */
    val progress: Double
        get() = (ageTicks.toDouble() / durationTicks).coerceIn(0.0, 1.0)
}
