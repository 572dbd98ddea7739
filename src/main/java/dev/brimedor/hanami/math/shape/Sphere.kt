package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.PointCloud
import dev.brimedor.hanami.math.Vec3
import kotlin.math.PI
import kotlin.math.cbrt
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A sphere of [points] sampled with the golden-angle / Fibonacci spiral.
 *
 * The spiral distributes concentric rings stepped by the golden angle. `[shell]` places the points
 * on the surface; turning it off fills the volume.
 */
public data class Sphere(
    val radius: Double,
    val points: Int,
    val shell: Boolean = true,
) : Shape {
    override fun sample(): PointCloud {
        // This is the golden angle, about 2.4 radians between successive points.
        val golden = PI * (3.0 - sqrt(5.0))
        val out = ArrayList<Vec3>(points)
        repeat(points) { i ->
            val y = 1.0 - (i + 0.5) / points * 2.0
            val r = sqrt(1.0 - y * y)
            val theta = golden * i
            // The cube root spreads points evenly by volume, since volume grows with r³. The
            // fraction steps by √2, so it follows neither the height nor the golden angle.
            val rr = if (shell) radius else radius * cbrt((i + 0.5) * sqrt(2.0) % 1.0)
            out += Vec3(cos(theta) * r * rr, y * rr, sin(theta) * r * rr)
        }
        return PointCloud.of(out)
    }
}
