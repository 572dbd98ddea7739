package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.Vec3
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Resamples already-laid-out geometry to a budgeted point count.
 */
object Resample {
    /**
     * Samples [total] points spread across a group of laid-out outlines.
     *
     * The budget is divided by arc length, not by point count, so a short contour does not steal
     * samples from a long one.
     */
    fun uniform(paths: List<List<Vec3>>, total: Int): List<Vec3> {
        // A non-positive budget or no outlines gives no points.
        if (total <= 0 || paths.isEmpty()) return emptyList()

        val lengths = paths.map(::lengthOf)
        val totalLength = lengths.sum()
        // If every outline has zero length, the arc-length shares would divide by zero.
        if (totalLength <= 1e-9) {
            // Zero-length outlines: keep at most one point for each.
            return paths.mapNotNull { it.firstOrNull() }.take(total)
        }

        val out = ArrayList<Vec3>(total)
        var remaining = total
        paths.forEachIndexed { i, path ->
            // All rounding slack lands on the last outline, so the shares add up to the budget.
            val share = if (i == paths.lastIndex) {
                // With total 10 and lengths 1 and 2, the first share is round(3.33) = 3 and the
                // last gets the remaining 7.
                remaining
            } else {
                (total * lengths[i] / totalLength).roundToInt().coerceAtMost(remaining)
            }
            remaining -= share
            // An outline whose rounded share is zero gets no samples at all.
            if (share > 0) out += along(path, share)
        }
        return out
    }

    /** The combined length of the polyline segments. */
    fun lengthOf(path: List<Vec3>): Double {
        var acc = 0.0
        for ((a, b) in path.zipWithNext()) acc += a.distanceTo(b)
        return acc
    }

    /**
     * Samples [count] points at uniform spacing along a single polyline.
     *
     * The samples span the whole path and end on the final vertex.
     */
    fun along(path: List<Vec3>, count: Int): List<Vec3> {
        if (path.isEmpty() || count <= 0) return emptyList()
        // With one vertex or one sample, the first vertex is repeated.
        if (path.size == 1 || count == 1) return List(count) { path[0] }

        // Cumulative arc length at each vertex, so a target distance maps to a segment by search.
        val cumulative = DoubleArray(path.size)
        for (i in 1 until path.size) cumulative[i] = cumulative[i - 1] + path[i - 1].distanceTo(path[i])
        val total = cumulative.last()
        if (total <= 1e-9) return List(count) { path[0] }

        val out = ArrayList<Vec3>(count)
        // Targets only increase, so the segment index never moves back and the whole walk is
        // linear.
        var seg = 1
        for (i in 0 until count) {
            // With count 5 and length 8, the targets are 0, 2, 4, 6 and 8, so the last sample
            // lands on the final vertex.
            val target = total * i / max(1, count - 1)
            while (seg < path.lastIndex && cumulative[seg] < target) seg++
            val span = cumulative[seg] - cumulative[seg - 1]
            // A zero-length segment from repeated vertices takes t = 0 to avoid dividing by zero.
            val t = if (span <= 1e-9) 0.0 else ((target - cumulative[seg - 1]) / span).coerceIn(0.0, 1.0)
            out += path[seg - 1].lerp(path[seg], t)
        }
        return out
    }
}
