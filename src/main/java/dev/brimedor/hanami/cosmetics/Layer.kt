package dev.brimedor.hanami.cosmetics

import dev.brimedor.hanami.core.render.Palette
import dev.brimedor.hanami.core.render.ParticleSpec
import dev.brimedor.hanami.math.Vec3
import dev.brimedor.hanami.math.shape.Shape

/** One drawn layer of an effect. */
data class Layer(
    val particle: ParticleSpec,
    /** Palette to recolor this layer with, or null to draw its [particle] as-is. */
    val palette: Palette?,
    val shape: Shape,
    val offset: Vec3,
    val animation: Animation,
    val emit: Emit,
)
