package dev.brimedor.hanami.math

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Row-major 3x3 double matrix with rotation construction
 * (per-axis, Euler, and look-along).
 */
class Mat3 private constructor(
    @JvmField val m00: Double, @JvmField val m01: Double, @JvmField val m02: Double,
    @JvmField val m10: Double, @JvmField val m11: Double, @JvmField val m12: Double,
    @JvmField val m20: Double, @JvmField val m21: Double, @JvmField val m22: Double,
) {
    operator fun times(o: Mat3) = Mat3(
        m00 * o.m00 + m01 * o.m10 + m02 * o.m20, m00 * o.m01 + m01 * o.m11 + m02 * o.m21, m00 * o.m02 + m01 * o.m12 + m02 * o.m22,
        m10 * o.m00 + m11 * o.m10 + m12 * o.m20, m10 * o.m01 + m11 * o.m11 + m12 * o.m21, m10 * o.m02 + m11 * o.m12 + m12 * o.m22,
        m20 * o.m00 + m21 * o.m10 + m22 * o.m20, m20 * o.m01 + m21 * o.m11 + m22 * o.m21, m20 * o.m02 + m21 * o.m12 + m22 * o.m22,
    )

    operator fun times(s: Double) = Mat3(
        m00 * s, m01 * s, m02 * s, m10 * s, m11 * s, m12 * s, m20 * s, m21 * s, m22 * s
    )

    fun transform(v: Vec3) = Vec3(
        m00 * v.x + m01 * v.y + m02 * v.z,
        m10 * v.x + m11 * v.y + m12 * v.z,
        m20 * v.x + m21 * v.y + m22 * v.z,
    )

    /**
     * Transform `count` packed `[x,y,z]` triples from `src` starting at point
     * `srcOffset` into `dst` at point `dstOffset`, then translate by `(tx, ty, tz)`.
     */
    fun transformInto(
        src: DoubleArray, srcOffset: Int, count: Int,
        dst: DoubleArray, dstOffset: Int,
        tx: Double, ty: Double, tz: Double,
    ) {
        // Offsets and count are in points; each offset is scaled by 3 to index the packed array.
        var s = srcOffset * 3
        var d = dstOffset * 3
        repeat(count) {
            // All three inputs are read before any output is written, so src and dst may be the
            // same array at the same offset.
            val x = src[s]; val y = src[s + 1]; val z = src[s + 2]
            dst[d] = m00 * x + m01 * y + m02 * z + tx
            dst[d + 1] = m10 * x + m11 * y + m12 * z + ty
            dst[d + 2] = m20 * x + m21 * y + m22 * z + tz
            s += 3; d += 3
        }
    }

    val determinant: Double
        get() = m00 * (m11 * m22 - m12 * m21) -
                m01 * (m10 * m22 - m12 * m20) +
                m02 * (m10 * m21 - m11 * m20)

    /**
     * The tolerance is absolute and per element, not relative to the magnitude of the entries.
     */
    fun approxEquals(o: Mat3, eps: Double = 1e-9): Boolean =
        doubleArrayOf(
            m00 - o.m00, m01 - o.m01, m02 - o.m02,
            m10 - o.m10, m11 - o.m11, m12 - o.m12,
            m20 - o.m20, m21 - o.m21, m22 - o.m22,
        ).all { abs(it) <= eps }

    override fun toString() =
        "Mat3[[$m00, $m01, $m02], [$m10, $m11, $m12], [$m20, $m21, $m22]]"

    companion object {
        val IDENTITY = Mat3(1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0)

        /** Reflect across the YZ plane (x -> -x). */
        val MIRROR_X = Mat3(-1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0)

        fun scale(s: Double) = Mat3(s, 0.0, 0.0, 0.0, s, 0.0, 0.0, 0.0, s)

        fun rotationX(rad: Double): Mat3 {
            val c = cos(rad); val s = sin(rad)
            return Mat3(1.0, 0.0, 0.0, 0.0, c, -s, 0.0, s, c)
        }

        fun rotationY(rad: Double): Mat3 {
            val c = cos(rad); val s = sin(rad)
            return Mat3(c, 0.0, s, 0.0, 1.0, 0.0, -s, 0.0, c)
        }

        fun rotationZ(rad: Double): Mat3 {
            val c = cos(rad); val s = sin(rad)
            return Mat3(c, -s, 0.0, s, c, 0.0, 0.0, 0.0, 1.0)
        }

        /** Composes yaw (Y), pitch (X) and roll (Z) as `Ry * Rx * Rz`; zero angles are skipped. */
        fun euler(yawDeg: Double, pitchDeg: Double, rollDeg: Double): Mat3 {
            var m = IDENTITY
            // Applied to a vector, roll acts first, then pitch, then yaw. Skipping a zero angle
            // gives the same result, since cos(0) and sin(0) make that rotation exactly the
            // identity.
            if (yawDeg != 0.0) m = m * rotationY(Math.toRadians(yawDeg))
            if (pitchDeg != 0.0) m = m * rotationX(Math.toRadians(pitchDeg))
            if (rollDeg != 0.0) m = m * rotationZ(Math.toRadians(rollDeg))
            return m
        }

        fun fromColumns(x: Vec3, y: Vec3, z: Vec3) = Mat3(
            x.x, y.x, z.x, x.y, y.y, z.y, x.z, y.z, z.z
        )

        /** Minecraft yaw basis: model-space +Z maps onto the horizontal facing `(-sin, 0, cos)`. */
        fun minecraftYaw(yawDeg: Double): Mat3 {
            // The determinant is -1, so this basis mirrors as well as rotates. Yaw 0 gives exactly
            // MIRROR_X, and yaw 90 sends +Z to (-1, 0, 0).
            val rad = Math.toRadians(yawDeg)
            val s = sin(rad); val c = cos(rad)
            return fromColumns(
                x = Vec3(-c, 0.0, -s),
                y = Vec3.UP,
                z = Vec3(-s, 0.0, c),
            )
        }
        fun minecraftYaw(yawDeg: Float): Mat3 = minecraftYaw(yawDeg.toDouble())

        /**
         * Rotation whose columns are an orthonormal basis with +Z along [forward].
         * Stable for near-vertical forward vectors; a zero vector yields the identity.
         */
        fun lookAlong(forward: Vec3): Mat3 {
            val f = forward.normalized()
            if (f == Vec3.ZERO) return IDENTITY
            // Near vertical, UP x f approaches zero and normalizing it magnifies rounding, so the
            // X axis serves as the reference instead.
            val reference = if (abs(f.y) > 0.999) Vec3(1.0, 0.0, 0.0) else Vec3.UP
            val right = reference.cross(f).normalized()
            // This order of cross products keeps (right, up, f) right-handed; forward +Z yields
            // the identity.
            val up = f.cross(right).normalized()
            return fromColumns(right, up, f)
        }
    }
}
