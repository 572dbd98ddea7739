package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.Mat3
import dev.brimedor.hanami.math.PointCloud
import dev.brimedor.hanami.math.Vec3
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Arranges [count] copies evenly around a circle of [radius], cycling through [shapes] in order
 * and rotating each copy about the Y axis. Each shape is sampled once and its cloud reused.
 */
data class Radial(val radius: Double, val count: Int, val shapes: List<Shape>) : Shape {
  override fun sample(): PointCloud {
    val clouds = shapes.map { it.sample() }
    // At angle 0 a copy sits at (0, 0, radius); at a quarter-turn, at (radius, 0, 0).
    return PointCloud.concat(List(count) { i ->
      val angle = 2.0 * PI * i / count
      // With 3 shapes and count 5, copies use shapes 0, 1, 2, 0, 1.
      clouds[i % clouds.size].transformed(
        Mat3.rotationY(angle),
        Vec3(sin(angle) * radius, 0.0, cos(angle) * radius),
      )
    })
  }
}
