/*
 * Provides the small vector arithmetic used for positions and directions. Every operation builds a
 * new Vec3 from component formulas and never changes the receiver, so the shared ZERO and UP
 * constants cannot be altered by callers.
 */
package dev.brimedor.hanami.math

import kotlin.math.sqrt

/** Immutable 3D double vector with structural equality. */
data class Vec3(val x: Double, val y: Double, val z: Double) {

    /** Unit vector in the same direction; a zero-length vector gives exactly [ZERO]. */
    fun normalized(): Vec3 {
        val len = sqrt(x * x + y * y + z * z)
        if (len == 0.0) return ZERO
        return Vec3(x / len, y / len, z / len)
    }

    /** Cross product `this × o`. */
    fun cross(o: Vec3) = Vec3(
        y * o.z - z * o.y,
        z * o.x - x * o.z,
        x * o.y - y * o.x,
    )

    /** Linear interpolation toward [to]: `t = 0` gives this, `t = 1` gives [to]. */
    fun lerp(to: Vec3, t: Double) = Vec3(
        x + (to.x - x) * t,
        y + (to.y - y) * t,
        z + (to.z - z) * t,
    )

    /**
     * Euclidean distance between the two points. For (0,0,0) and (3,4,0) the squared differences
     * sum to 25, which gives 5.0.
     */
    fun distanceTo(o: Vec3): Double {
        val dx = x - o.x; val dy = y - o.y; val dz = z - o.z
        return sqrt(dx * dx + dy * dy + dz * dz)
    }

    companion object {
        val ZERO = Vec3(0.0, 0.0, 0.0)
        val UP = Vec3(0.0, 1.0, 0.0)
    }
}
