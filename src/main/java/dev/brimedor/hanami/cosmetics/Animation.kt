package dev.brimedor.hanami.cosmetics

import dev.brimedor.hanami.math.Vec3

data class Animation(
    /** Constant spin. */
    val rotate: Vec3,
    /** Pin it to the owner's body yaw. */
    val followBodyYaw: Boolean,
    val bob: Oscillation?,
    val flap: Oscillation?,
    val scale: Double,
    /** Progress -> scale curve, read by [scaleAt]. */
    val keyframes: List<Keyframe>,
) {
    /**
     * The scale at [progress], eased between the surrounding keyframes.
     *
     * Without keyframes the scale is 1.0; outside the keyframe range it holds
     * the first or last keyframe's scale.
     */
    fun scaleAt(progress: Double): Double {
        if (keyframes.isEmpty()) return 1.0
        if (progress <= keyframes.first().at) return keyframes.first().scale
        if (progress >= keyframes.last().at) return keyframes.last().scale
        // The first and last keyframes were handled above, so the match lies strictly inside: next
        // is at least 1 and next - 1 is valid, given keyframes sorted by at.
        val next = keyframes.indexOfFirst { it.at >= progress }
        val a = keyframes[next - 1]
        val b = keyframes[next]
        val span = b.at - a.at
        // Coinciding keyframes give zero span, and t = 1.0 jumps straight to b.
        val t = if (span <= 0.0) 1.0 else (progress - a.at) / span
        return a.scale + (b.scale - a.scale) * b.easing.ease(t)
    }

    companion object {
        val STILL = Animation(
            rotate = Vec3.ZERO,
            followBodyYaw = false,
            bob = null,
            flap = null,
            scale = 1.0,
            keyframes = emptyList(),
        )
    }
}
