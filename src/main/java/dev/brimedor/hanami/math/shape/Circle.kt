package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.PointCloud
import kotlin.math.cos
import kotlin.math.sin

/** A circle (or arc) in [plane] (the horizontal XZ plane by default), at origin. */
data class Circle(
    val radius: Double,
    val points: Int,
    val plane: Plane = Plane.XZ,
    /** Sweep this many degrees; 360 (default) draws a full closed ring. */
    val arcDegrees: Double = 360.0,
) : Shape {

    override fun sample(): PointCloud {
        val arc = Math.toRadians(arcDegrees)
        // Anything at or above 360 degrees counts as closed. A 90-degree arc with 4 points steps
        // 30 degrees, from 0 to 90.
        val closed = arcDegrees >= 360.0
        // A full ring must not repeat the start point; an open arc spans both endpoints.
        val span = if (closed || points < 2) points.toDouble() else (points - 1).toDouble()
        return PointCloud.of(List(points) { i ->
            val a = arc * i / span
            // Sin goes to the first coordinate and cos to the second, so i=0 sits at (0, radius).
            plane.place(radius * sin(a), radius * cos(a))
        })
    }
}
