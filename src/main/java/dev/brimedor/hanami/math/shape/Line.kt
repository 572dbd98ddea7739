package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.PointCloud
import dev.brimedor.hanami.math.Vec3

/**
 * A straight segment between two points with evenly spaced samples. [points] counts both
 * endpoints; a value of 1 collapses to the midpoint.
 */
data class Line(val from: Vec3, val to: Vec3, val points: Int) : Shape {
  override fun sample(): PointCloud {
    // With points=3, t runs 0, 0.5, 1; the single-point case avoids dividing by zero.
    return PointCloud.of(List(points) { i ->
      val t = if (points == 1) 0.5 else i.toDouble() / (points - 1)
      from.lerp(to, t)
    })
  }
}
