package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.Vec3

/**
 * One cubic Bézier segment. The curve starts at [p0] heading toward [c1], and ends at
 * [p1] arriving from [c2]. Stitching segments together end-to-start yields a
 * resampleable path — the same four-control-point model as SVG/Illustrator paths.
 */
data class BezierSegment(val p0: Vec3, val c1: Vec3, val c2: Vec3, val p1: Vec3) {
    /** The point at parameter [t] in 0..1, via the cubic Bernstein polynomial. */
    fun at(t: Double): Vec3 {
        // The weights always sum to 1, since they expand (u+t)^3. At t=0.5 they are 1/8, 3/8, 3/8
        // and 1/8.
        val u = 1.0 - t
        val w0 = u * u * u
        val w1 = 3.0 * u * u * t
        val w2 = 3.0 * u * t * t
        val w3 = t * t * t
        return Vec3(
            w0 * p0.x + w1 * c1.x + w2 * c2.x + w3 * p1.x,
            w0 * p0.y + w1 * c1.y + w2 * c2.y + w3 * p1.y,
            w0 * p0.z + w1 * c1.z + w2 * c2.z + w3 * p1.z,
        )
    }

    /** [steps]+1 evenly-parameterized vertices approximating this curve. */
    fun flatten(steps: Int = FLATTEN_STEPS): List<Vec3> =
        List(steps + 1) { i -> at(i.toDouble() / steps) }

    private companion object {
        /**
         * The default gives 65 vertices per segment, with t stepping by 1/64.
         */
        const val FLATTEN_STEPS = 64
    }
}
