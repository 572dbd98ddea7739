package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.Mat3
import dev.brimedor.hanami.math.PointCloud
import kotlin.math.PI

/**
 * Mirrors [shape] across [axis], keeping both the original and the flipped copy.
 */
data class Mirror(val axis: Axis, val shape: Shape) : Shape {
  override fun sample(): PointCloud {
    val base = shape.sample()
    val flipped = when (axis) {
      Axis.X -> Mat3.MIRROR_X
      // Y and Z reuse the X mirror, composed with a half-turn about another axis.
      Axis.Y -> Mat3.rotationZ(PI) * Mat3.MIRROR_X
      Axis.Z -> Mat3.rotationY(PI) * Mat3.MIRROR_X
    }
    // Original samples come first, then their flipped copies.
    return base + base.transformed(flipped)
  }
}
