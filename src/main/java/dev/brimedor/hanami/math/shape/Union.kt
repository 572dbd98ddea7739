package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.PointCloud

/** Several [shapes] combined into one point cloud. */
public data class Union(val shapes: List<Shape>) : Shape {

    /**
     * Children are sampled directly, not through a ShapeCache.
     */
    override fun sample(): PointCloud = PointCloud.concat(
        shapes.map { it.sample() },
    )
}
