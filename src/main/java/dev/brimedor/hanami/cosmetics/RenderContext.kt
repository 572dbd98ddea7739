package dev.brimedor.hanami.cosmetics

import dev.brimedor.hanami.core.effect.SpawnRequest
import dev.brimedor.hanami.core.render.Emission
import dev.brimedor.hanami.core.render.LayerRenderer
import java.util.UUID
import java.util.random.RandomGenerator

/**
 * Everything needed to draw one emission, without naming any concrete renderer.
 */
interface RenderContext {
    /**
     * A Long like the tick Oscillation.at takes, so it can be passed straight through.
     */
    val tick: Long
    val step: Int
    val random: RandomGenerator
    val layers: LayerRenderer

    /** Creates an emission for [ownerUuid] at the given position in world [worldId]. */
    fun emission(
        ownerUuid: UUID,
        worldId: UUID,
        x: Double,
        y: Double,
        z: Double,
        privateTo: UUID? = null,
        attachedToOwner: Boolean = true,
    ): Emission

    /** Schedules [request]. */
    fun spawn(request: SpawnRequest)
}
