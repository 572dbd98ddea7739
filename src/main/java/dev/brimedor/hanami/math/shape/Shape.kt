package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.PointCloud

/**
 * A description of a point-cloud source.
 *
 * Authors build these as ordinary Kotlin values — including composition like [Transform] over a
 * [Union] — and [sample] turns a description into concrete geometry. Shapes are pure data, so a
 * [ShapeCache] may reuse the result across users that name the same value.
 */
sealed interface Shape {
    /** Generates this description's geometry in its local space. */
    fun sample(): PointCloud
}
