/*
 * Keeps fixed-size ring buffers of per-tick timings and particle counts, and turns them into
 * averages, a 95th percentile and maxima on demand. Each record call writes one slot in every
 * array at the shared cursor, so the arrays stay aligned by tick. The late-frame and total-tick
 * counters are not windowed and keep growing until reset.
 */
package dev.brimedor.hanami.core.tick

/**
 * Rolling tick statistics; spikes are not filtered.
 *
 * @param window rolling sample window (ticks).
 */
class TickMetrics(private val window: Int = 200) {

    private val mainNanos = LongArray(window)
    private val computeNanos = LongArray(window)
    private val particles = IntArray(window)
    private val points = IntArray(window)
    private val requested = IntArray(window)
    /**
     * cursor is the next slot to write; filled counts valid slots and stops at window.
     */
    private var cursor = 0
    private var filled = 0

    var lateFrames: Long = 0
        private set
    var totalTicks: Long = 0
        private set

    // Population counts from the last recordPopulation call.
    var lastSources = 0
        private set
    var lastProjectiles = 0
        private set
    var lastEffects = 0
        private set

    fun recordLateFrame() {
        lateFrames++
    }

    /** Records one tick's timings and particle tally. */
    fun record(mainNs: Long, computeNs: Long, sent: Int, pointsAfter: Int, pointsBefore: Int) {
        mainNanos[cursor] = mainNs
        computeNanos[cursor] = computeNs
        particles[cursor] = sent
        points[cursor] = pointsAfter
        requested[cursor] = pointsBefore
        // Wraps so the oldest sample is overwritten, e.g. window 200 with cursor 199 goes back to
        // 0.
        cursor = (cursor + 1) % window
        if (filled < window) filled++
        totalTicks++
    }

    fun recordPopulation(sources: Int, projectiles: Int, effects: Int) {
        lastSources = sources
        lastProjectiles = projectiles
        lastEffects = effects
    }

    fun reset() {
        // The array contents and the last population counts are left as they are; setting filled
        // to zero is what hides the old samples.
        cursor = 0
        filled = 0
        lateFrames = 0
        totalTicks = 0
    }

    fun summary(): Summary {
        // With no samples every statistic is zero, but the late-frame count is still reported.
        if (filled == 0) return Summary(0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0.0, lateFrames)
        // Only the filled prefix is copied and sorted, so the ring order is untouched and last()
        // gives the maximum.
        val main = mainNanos.copyOf(filled).sorted()
        val comp = computeNanos.copyOf(filled).sorted()
        return Summary(
            samples = filled,
            mainAvgMs = main.average() / 1e6,
            mainP95Ms = percentile(main, 0.95) / 1e6,
            mainMaxMs = main.last() / 1e6,
            computeAvgMs = comp.average() / 1e6,
            computeP95Ms = percentile(comp, 0.95) / 1e6,
            particlesAvg = particles.copyOf(filled).average(),
            particlesMax = particles.copyOf(filled).max(),
            pointsAvg = points.copyOf(filled).average(),
            requestedAvg = requested.copyOf(filled).average(),
            lateFrames = lateFrames,
        )
    }

    private fun percentile(sorted: List<Long>, p: Double): Double {
        // Index rounds down, e.g. 200 samples give (199 * 0.95) = 189.05, which becomes index 189.
        val idx = ((sorted.size - 1) * p).toInt()
        return sorted[idx].toDouble()
    }

    data class Summary(
        val samples: Int,
        val mainAvgMs: Double,
        val mainP95Ms: Double,
        val mainMaxMs: Double,
        val computeAvgMs: Double,
        val computeP95Ms: Double,
        val particlesAvg: Double,
        val particlesMax: Int,
        val pointsAvg: Double,
        val requestedAvg: Double,
        val lateFrames: Long,
    )
}
