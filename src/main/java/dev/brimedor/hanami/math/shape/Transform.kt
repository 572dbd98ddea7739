package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.Mat3
import dev.brimedor.hanami.math.PointCloud
import dev.brimedor.hanami.math.Vec3

/**
 * Places [shape] in a larger composition: scales it, rotates, then offsets.
 *
 * Scale is applied first and is uniform.
 */
public data class Transform(
    val shape: Shape,
    val translate: Vec3 = Vec3.ZERO,
    val rotate: Vec3 = Vec3.ZERO,
    val scale: Double = 1.0,
) : Shape {
    override fun sample(): PointCloud {
        // rotate.y is passed first, then x, then z. The matrix is rebuilt on every sample.
        val rotation = Mat3.euler(rotate.y, rotate.x, rotate.z) * Mat3.scale(scale)
        return shape.sample().transformed(rotation, translate)
    }
}
