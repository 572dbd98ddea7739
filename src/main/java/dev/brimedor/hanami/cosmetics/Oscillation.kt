package dev.brimedor.hanami.cosmetics

import dev.brimedor.hanami.math.Easing

/** A periodic oscillation of the given amplitude over [periodTicks] ticks. */
data class Oscillation(val amplitude: Double, val periodTicks: Int, val easing: Easing) {
    /** Value at [tick], offset by [phaseOffset] cycles. */
    fun at(tick: Long, phaseOffset: Double = 0.0): Double =
        amplitude * easing.wave(tick.toDouble() / periodTicks + phaseOffset)
}
