package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.PointCloud
import dev.brimedor.hanami.math.Vec3
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * A Lissajous figure: the x axis oscillates at rate [a], y at rate [b], and z at rate [c].
 * Setting [c] to zero makes z follow the cosine of the x oscillation instead. [deltaDegrees]
 * shifts the phase of the x oscillation. [amplitude] sets the spatial extent per axis.
 */
data class Lissajous(
  val a: Double,
  val b: Double,
  val c: Double,
  val deltaDegrees: Double,
  val amplitude: Vec3,
  val points: Int,
) : Shape {
  override fun sample(): PointCloud {
    val delta = Math.toRadians(deltaDegrees)
    // t spans [0, 2π) without its endpoint, so the start is not repeated at 2π; points=4 gives t =
    // 0, π/2, π, 3π/2.
    return PointCloud.of(List(points) { i ->
      val t = 2.0 * PI * i / points
      Vec3(
        amplitude.x * sin(a * t + delta),
        amplitude.y * sin(b * t),
        if (c == 0.0) amplitude.z * cos(a * t + delta) else amplitude.z * sin(c * t),
      )
    })
  }
}
