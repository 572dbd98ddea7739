package dev.brimedor.hanami.core.render

import kotlin.math.max

/**
 * Phase-spread emission cadence.
 *
 * [salt] shifts each caller onto its own slot within the period instead of every emitter firing on
 * the same tick. Ticks are counted in units of [step], and the period is divided by [step] as well.
 */
object Cadence {
    fun fires(tick: Long, everyTicks: Int, salt: Int, step: Int): Boolean {
        // Period is measured in steps. For example, everyTicks 10 with step 2 gives period 5, so
        // it fires once every five steps.
        val period = max(1, everyTicks / max(1, step))
        if (period == 1) return true
        // Salt moves the firing slot: with period 5, salt 3 fires at step counts 2, 7, 12 and so
        // on.
        return (tick / max(1, step) + salt) % period == 0L
    }
}
