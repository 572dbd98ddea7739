package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.PointCloud
import java.util.concurrent.ConcurrentHashMap

/**
 * Caches sampled geometry by [Shape] value, so a shape shared between systems is sampled once.
 *
 * Equality is structural (shapes are data classes), and the backing map is concurrent so one cache
 * may serve callers on any thread. Entries persist until [retainOnly] or [clear] removes them.
 */
public class ShapeCache {
    /**
     * computeIfAbsent samples each distinct key at most once, even when several threads ask for it
     * together.
     */
    private val clouds = ConcurrentHashMap<Shape, PointCloud>()

    /** The cloud for [shape], sampling it on first request. */
    public fun get(shape: Shape): PointCloud = clouds.computeIfAbsent(shape) { it.sample() }

    /** Distinct shapes currently cached. */
    public val size: Int get() = clouds.size

    /** Total sampled points across all cached shapes. */
    public val totalPoints: Int get() = clouds.values.sumOf { it.size }

    /** Keeps only the cached geometry whose shape is in [live]. */
    public fun retainOnly(live: Set<Shape>) {
        // Removing from the key view also drops those entries from the map.
        clouds.keys.retainAll(live)
    }

    /** Releases every cached shape. */
    public fun clear() {
        clouds.clear()
    }
}
