package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.Vec3

/**
 * A coordinate plane onto which 2D coordinates are placed in 3D via [place].
 */
enum class Plane {
  XZ,
  XY,
  YZ,
  ;

  /**
   * Lifts plane coordinates [u] and [v] into 3D, with [depth] on the remaining axis.
   */
  fun place(u: Double, v: Double, depth: Double = 0.0): Vec3 = when (this) {
    XZ -> Vec3(u, depth, v)
    XY -> Vec3(u, v, depth)
    // In YZ, u maps to z and v to y, so v stays on y as in XY.
    YZ -> Vec3(depth, v, u)
  }

  /**
   * byId(" xy ") returns XY; unknown names give null instead of throwing.
   */
  companion object {
    /** Looks a plane up by its trimmed name, case-insensitively, or null if unknown. */
    fun byId(id: String): Plane? = entries.firstOrNull { it.name.equals(id.trim(), true) }
  }
}
