package dev.brimedor.hanami.cosmetics

import dev.brimedor.hanami.math.Vec3

/** Particle emit parameters. */
data class Emit(
    val intervalTicks: Int,
    val count: Int,
    val spread: Vec3,
    val speed: Double,
    val maxPoints: Int,
    val mode: EmitMode,
    val direction: Vec3?,
)
