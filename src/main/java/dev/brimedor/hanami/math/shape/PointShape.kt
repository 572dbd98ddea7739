package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.PointCloud
import dev.brimedor.hanami.math.Vec3

/** Emits a single point at the origin. */
data object PointShape : Shape {
  /**
   * Always exactly one point, so only an outer transform decides where it lands.
   */
  override fun sample(): PointCloud = PointCloud.of(listOf(Vec3.ZERO))
}
