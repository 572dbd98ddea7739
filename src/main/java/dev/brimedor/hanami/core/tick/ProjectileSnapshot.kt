package dev.brimedor.hanami.core.tick

import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import java.util.UUID

/** A tracked projectile sampled for a tick. */
data class ProjectileSnapshot(
    val ownerUuid: UUID,
    val worldId: UUID,
    val x: Double,
    val y: Double,
    val z: Double,
    /** Velocity components. */
    val vx: Double,
    val vy: Double,
    val vz: Double,
    /** Ticks since launch. */
    val ageTicks: Int,
    val definition: CosmeticDefinition,
    val privateView: Boolean,
    val salt: Int,
)
