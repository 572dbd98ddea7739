package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.PointCloud
import dev.brimedor.hanami.math.Vec3

/**
 * A path through [vertices], resampled uniformly into [points] samples along it.
 */
data class Polyline(val vertices: List<Vec3>, val points: Int) : Shape {
  /**
   * The vertices are passed as one path, so spacing runs along the whole polyline.
   */
  override fun sample(): PointCloud = PointCloud.of(Resample.uniform(listOf(vertices), points))
}
