package dev.brimedor.hanami.core.render

import org.bukkit.Particle

/**
 * One particle "stream" in a hanami: which particle, what data, and the exact world-space points
 * it is sprayed onto.
 *
 * [coords] can be swapped for a thinned array via [replaceCoords]; [points] only counts the
 * whole-point groups so a torn trailing value is never read.
 */
class DrawCommand(
    val particle: Particle,
    val data: Any?,
    coords: DoubleArray,
    val count: Int,
    val offsetX: Double,
    val offsetY: Double,
    val offsetZ: Double,
    val extra: Double,
) {
    /** World-space points to emit at, x,y,z triples. */
    var coords: DoubleArray = coords
        /**
         * Only replaceCoords can swap the array, so thinning is the one way to change it from
         * outside.
         */
        private set

    /** Number of points in [coords]. */
    val points: Int get() = coords.size / 3

    /**
     * After this call, points becomes thinned.size / 3, and any trailing partial triple is
     * ignored.
     */
    fun replaceCoords(thinned: DoubleArray) { coords = thinned }
}
