package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.PointCloud

/**
 * Samples [primary], falling back to [fallback] when the primary shape is unavailable or
 * produces an empty result.
 */
data class WithFallback(
    val primary: Shape,
    val fallback: Shape,
) : Shape {
    /**
     * Only GlyphUnavailableException triggers the fallback; any other exception from primary
     * propagates.
     */
    override fun sample(): PointCloud =
        try {
            primary.sample().takeIf { !it.isEmpty } ?: fallback.sample()
        } catch (e: GlyphUnavailableException) {
            fallback.sample()
        }
}
