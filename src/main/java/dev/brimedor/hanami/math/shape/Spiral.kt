package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.PointCloud
import dev.brimedor.hanami.math.Vec3
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * A spiral curve in [plane], for helixes and swirls.
 *
 * [turns] revolutions wind from [radiusStart] to [radiusEnd] while rising [height]. Points are
 * evenly spaced by parameter, not arc length.
 */
public data class Spiral(
    val turns: Double,
    val radiusStart: Double,
    val radiusEnd: Double,
    val height: Double,
    val points: Int,
    val plane: Plane = Plane.XZ,
) : Shape {
    override fun sample(): PointCloud {
        val out = ArrayList<Vec3>(points)
        repeat(points) { i ->
            val u = if (points == 1) 0.0 else i.toDouble() / (points - 1)
            val angle = 2.0 * PI * turns * u
            val radius = radiusStart + (radiusEnd - radiusStart) * u
            // At u = 0, the first coordinate is 0 and the second is radiusStart.
            out += plane.place(radius * sin(angle), radius * cos(angle), height * u)
        }
        return PointCloud.of(out)
    }
}
