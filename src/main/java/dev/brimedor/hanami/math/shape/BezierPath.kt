package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.PointCloud

/**
 * A path through one or more [BezierSegment]s, each flattened and then resampled together
 * to [points] points.
 */
data class BezierPath(val segments: List<BezierSegment>, val points: Int) : Shape {
    /**
     * Adjacent segments each keep their shared endpoint, so that point appears in two polylines.
     */
    override fun sample(): PointCloud {
        val polylines = segments.map { it.flatten() }
        return PointCloud.of(Resample.uniform(polylines, points))
    }
}
