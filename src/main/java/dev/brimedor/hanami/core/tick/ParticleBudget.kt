package dev.brimedor.hanami.core.tick

import dev.brimedor.hanami.core.render.Emission
import kotlin.math.min
import kotlin.math.roundToInt

/** Particle-budget math, Bukkit-free. */
object ParticleBudget {
    data class Outcome(val pointsBefore: Int, val pointsAfter: Int, val thinnedEmissions: Int)

    /** Factor in [0,1] needed to bring [sends] under [budget]; 1.0 when already within it. */
    fun globalFactor(sends: Long, budget: Int): Double =
        if (sends <= budget) 1.0 else budget.toDouble() / sends.toDouble()

    /**
     * Downsample [coords] (packed xyz) to [keep] evenly strided points, offset by a
     * tick-derived phase. [keep] >= source count returns [coords] itself; [keep] <= 0
     * returns an empty array.
     */
    fun thinTo(coords: DoubleArray, keep: Int, tick: Long): DoubleArray {
        val points = coords.size / 3
        // Returns the caller's own array rather than a copy, so the result may alias the input.
        if (keep >= points) return coords
        if (keep <= 0) return EMPTY
        val out = DoubleArray(keep * 3)
        val stride = points.toDouble() / keep.toDouble()
        // Phase is one of 0, 1/7 … 6/7, so the sampled points shift from tick to tick instead of
        // always starting at index 0.
        val phase = ((tick % 7).toDouble()) / 7.0
        for (i in 0 until keep) {
            // With 10 points, keep 4 and phase 6/7, stride is 2.5 and i=3 gives 9.64, index 9; the
            // min only guards the last index.
            val src = min(points - 1, ((i + phase) * stride).toInt())
            coords.copyInto(out, i * 3, src * 3, src * 3 + 3)
        }
        return out
    }

    /**
     * Stochastic thin: the keep count is floor(n * fraction) plus one more point when the
     * fractional remainder exceeds a deterministic salted hash of [tick], so the mean rate
     * matches [fraction].
     */
    fun thin(coords: DoubleArray, fraction: Double, tick: Long, salt: Int = 0): DoubleArray {
        val points = coords.size / 3
        if (points == 0 || fraction >= 1.0) return coords
        val exact = points * fraction.coerceAtLeast(0.0)
        val floor = exact.toInt()
        // With 10 points and fraction 0.25, exact is 2.5, so 2 points are kept, or 3 when the hash
        // in [0,1) falls below 0.5.
        val keep = min(points, floor + if ((exact - floor) > unitHash(tick, salt)) 1 else 0)
        return thinTo(coords, keep, tick)
    }

    internal fun unitHash(tick: Long, salt: Int): Double {
        var z = (tick * -7046029254386353131L) + salt
        z = (z xor (z ushr 30)) * -0x40a7b892e31b1a47L
        z = (z xor (z ushr 27)) * -0x6b2fb644ecceee15L
        z = z xor (z ushr 31)
        // Keeps the top 53 bits, which a Double holds exactly, so the result lies in [0,1).
        return (z ushr 11).toDouble() * (1.0 / (1L shl 53).toDouble())
    }

    private fun distribute(group: List<Emission>, fraction: Double, tick: Long, weight: (Emission) -> Int) {
        // Slices proportional to desired points, rotated so small effects aren't always spared.
        val cmds = group.flatMap { e -> e.commands.filter { it.points > 0 }.map { it to weight(e) } }
        if (cmds.isEmpty()) return
        // floorMod keeps the offset non-negative even for a negative tick.
        val offset = Math.floorMod(tick, cmds.size.toLong()).toInt()
        // Carry the rounding remainder forward (error diffusion) so the kept total tracks the
        // target across commands. [weight] puts a command in the units the budget is
        // denominated in (points on the per-player path, points × viewers on the global path).
        var allotted = 0.0
        var emitted = 0.0
        for (k in cmds.indices) {
            val (cmd, w) = cmds[(offset + k) % cmds.size]
            val n = cmd.points
            allotted += n * fraction * w
            // With fraction 0.5, weight 1 and two 3-point commands, the first keeps round(1.5)=2
            // and the second round(3.0-2)=1, so 3 of 6 are kept.
            val desired = ((allotted - emitted) / w).roundToInt().coerceIn(0, n)
            emitted += desired.toDouble() * w
            cmd.replaceCoords(thinTo(cmd.coords, desired, tick))
        }
    }

    /**
     * Spend [perPlayer] budget per owner, then enforce [global] (send budget) across
     * everything that remains. Returns point totals before and after, and the number of
     * emissions in thinned groups.
     */
    fun apply(emissions: List<Emission>, perPlayer: Int, global: Int, tick: Long): Outcome {
        val before = emissions.sumOf { it.points }
        var thinnedEmissions = 0

        // Per-player even share.
        val byOwner = emissions.groupBy { it.ownerUuid }
        for ((_, owned) in byOwner) {
            val demand = owned.sumOf { it.points }
            if (demand > perPlayer) {
                // The fraction is below 1 here because demand exceeds perPlayer.
                distribute(owned, perPlayer.toDouble() / demand.toDouble(), tick) { 1 }
                thinnedEmissions += owned.size
            }
        }

        // Global backstop across everything that survived, denominated in actual sends
        // (points × viewers).
        val sends = emissions.sumOf { it.points.toLong() * it.viewers.size }
        // For example, 5000 sends against a budget of 2000 gives 0.4.
        val globalFraction = globalFactor(sends, global)
        if (globalFraction < 1.0) {
            val live = emissions.filter { it.viewers.isNotEmpty() } // a 0-viewer emission has no sends
            distribute(live, globalFraction, tick) { it.viewers.size }
            thinnedEmissions += live.size
        }

        val after = emissions.sumOf { it.points }
        return Outcome(before, after, thinnedEmissions)
    }

    private val EMPTY = DoubleArray(0)
}
