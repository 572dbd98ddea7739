/*
 * Builds a helix point cloud: each strand spirals around the Y axis from y=0 up to height, strands
 * start evenly rotated, and all strands' points join one list.
 */
package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.PointCloud
import dev.brimedor.hanami.math.Vec3
import kotlin.math.cos
import kotlin.math.sin

private const val TAU = 2.0 * Math.PI

/** DNA-style intertwined spirals, each traced as a thin stream of points (no grid surface). */
data class Helix(
    val radius: Double,
    val height: Double,
    val turns: Double,
    val strands: Int,
    val points: Int,   // per strand
) : Shape {

    override fun sample(): PointCloud {
        val pts = buildList {
            repeat(strands) { strand ->
                val offset = TAU * strand / strands
                // The last point gets t=1, so each strand ends at height; a single point uses t=0,
                // which avoids dividing by zero.
                repeat(points) { i ->
                    val t = if (points == 1) 0.0 else i.toDouble() / (points - 1)
                    // With two strands, the second starts half a turn (π) after the first.
                    val a = offset + TAU * turns * t
                    add(Vec3(radius * sin(a), height * t, radius * cos(a)))
                }
            }
        }
        return PointCloud.of(pts)
    }
}
