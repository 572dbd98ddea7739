/*
 * Stores 3D points in one flat array of x, y, z triples, so point i sits at slots 3i to 3i+2.
 * Transforms run through Mat3.transformInto into a fresh array, and concatenation copies raw
 * arrays, so no method here writes to the stored array. The constructor keeps the given array
 * without copying it.
 */
package dev.brimedor.hanami.math

import kotlin.math.max
import kotlin.math.min

/**
 * Immutable point cloud stored as a packed `DoubleArray` (x, y, z triples).
 */
class PointCloud(private val coords: DoubleArray) {

    init {
        // An array of length 7, for example, fails here because it cannot split into whole points.
        require(coords.size % 3 == 0) { "Packed coordinates must be a multiple of 3, got ${coords.size}" }
    }

    val size: Int get() = coords.size / 3

    val isEmpty: Boolean get() = coords.isEmpty()

    fun x(i: Int): Double = coords[i * 3]
    fun y(i: Int): Double = coords[i * 3 + 1]
    fun z(i: Int): Double = coords[i * 3 + 2]

    operator fun get(i: Int): Vec3 = Vec3(x(i), y(i), z(i))

    /** Raw packed array. Do not mutate. */
    internal fun raw(): DoubleArray = coords

    fun toList(): List<Vec3> = List(size) { get(it) }

    /**
     * Build a brand-new cloud transformed by [m] and translated by [translation].
     * One allocation, one pass.
     */
    fun transformed(m: Mat3, translation: Vec3 = Vec3.ZERO): PointCloud {
        val out = DoubleArray(coords.size)
        // transformInto takes offsets and count in points, not doubles, so 0 and size cover the
        // whole array.
        m.transformInto(coords, 0, size, out, 0, translation.x, translation.y, translation.z)
        return PointCloud(out)
    }

    operator fun plus(other: PointCloud): PointCloud = PointCloud(coords + other.coords)

    fun bounds(): Pair<Vec3, Vec3> {
        // An empty cloud reports a zero-size box at the origin.
        if (isEmpty) return Vec3.ZERO to Vec3.ZERO
        var minX = Double.MAX_VALUE; var minY = Double.MAX_VALUE; var minZ = Double.MAX_VALUE
        // The negated MAX_VALUE is the most negative finite double, so the first point always
        // replaces these starting values.
        var maxX = -Double.MAX_VALUE; var maxY = -Double.MAX_VALUE; var maxZ = -Double.MAX_VALUE
        for (i in 0 until size) {
            minX = min(minX, x(i)); maxX = max(maxX, x(i))
            minY = min(minY, y(i)); maxY = max(maxY, y(i))
            minZ = min(minZ, z(i)); maxZ = max(maxZ, z(i))
        }
        return Vec3(minX, minY, minZ) to Vec3(maxX, maxY, maxZ)
    }

    override fun toString() = "PointCloud(size=$size)"

    companion object {
        val EMPTY: PointCloud = PointCloud(DoubleArray(0))

        fun of(points: List<Vec3>): PointCloud {
            val out = DoubleArray(points.size * 3)
            points.forEachIndexed { i, p ->
                out[i * 3] = p.x; out[i * 3 + 1] = p.y; out[i * 3 + 2] = p.z
            }
            return PointCloud(out)
        }

        /** Concatenate clouds with a single allocation. */
        fun concat(clouds: List<PointCloud>): PointCloud = when (clouds.size) {
            0 -> EMPTY
            // A single cloud is returned as the same instance, without copying.
            1 -> clouds[0]
            else -> {
                val total = clouds.sumOf { it.size }
                val out = DoubleArray(total * 3)
                var offset = 0
                for (cloud in clouds) {
                    cloud.coords.copyInto(out, offset)
                    // The offset counts doubles, so clouds of 2 and 3 points are copied at indices
                    // 0 and 6.
                    offset += cloud.coords.size
                }
                PointCloud(out)
            }
        }
    }
}
