package dev.brimedor.hanami.math

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin

/**
 * Classic easing curves, normalized so `ease(0) == 0` and `ease(1) == 1`.
 */
sealed class Easing(val id: String) {
    /** @param t progress in `[0, 1]` */
    abstract fun ease(t: Double): Double

    /**
     * The curve reflected about `0.5` into a full back-and-forth wave over
     * `phase`, remapped from output interval `[0, 1]` to `[-1, 1]`. Computed
     * as `f(tri(p))` where `tri` is a unit triangle wave.
     */
    fun wave(phase: Double): Double {
        // floor keeps p in [0, 1) for negative phases too, e.g. phase -0.25 gives p 0.75.
        val p = phase - floor(phase)
        // Rises from 0 to 1 over the first half of the cycle and falls back over the second; p
        // 0.25 and 0.75 both give 0.5.
        val tri = if (p < 0.5) p * 2.0 else 2.0 - p * 2.0
        return ease(tri) * 2.0 - 1.0
    }

    data object Linear : Easing("linear") {
        override fun ease(t: Double) = t
    }

    data object Sine : Easing("sine") {
        override fun ease(t: Double) = (1.0 - cos(PI * t)) / 2.0
    }

    data object EaseIn : Easing("ease_in") {
        override fun ease(t: Double) = t * t * t
    }

    data object EaseOut : Easing("ease_out") {
        override fun ease(t: Double) = 1.0 - (1.0 - t).pow(3)
    }

    data object EaseInOut : Easing("ease_in_out") {
        override fun ease(t: Double) = if (t < 0.5) 4.0 * t * t * t else 1.0 - (-2.0 * t + 2.0).pow(3) / 2.0
    }

    /** Soft rectified sine — spends more time near the peak than near zero. */
    data object Pulse : Easing("pulse") {
        override fun ease(t: Double) = sin(PI / 2.0 * t).pow(0.35)
    }

    data object Bounce : Easing("bounce") {
        override fun ease(t: Double): Double {
            val n = 7.5625
            val d = 2.75
            return when {
                t < 1 / d -> n * t * t
                // n equals d squared, so the first arc reaches exactly 1 at t = 1/d, and the last
                // arc also ends at 1 for t = 1 (0.015625 + 0.984375).
                t < 2 / d -> n * (t - 1.5 / d).let { it * it } + 0.75
                t < 2.5 / d -> n * (t - 2.25 / d).let { it * it } + 0.9375
                else -> n * (t - 2.625 / d).let { it * it } + 0.984375
            }
        }
    }

    companion object {
        val ALL: List<Easing> by lazy {
            listOf(Linear, Sine, EaseIn, EaseOut, EaseInOut, Pulse, Bounce)
        }

        fun byId(id: String): Easing? =
            ALL.firstOrNull { it.id.equals(id.trim().replace('-', '_'), ignoreCase = true) }
    }
}
