package dev.brimedor.hanami.core.render

import dev.brimedor.hanami.core.effect.SpawnRequest

/**
 * The output of one simulation tick: the emissions to send, spawn requests, and budget figures.
 */
class Frame(
    val tick: Long,
    val emissions: List<Emission>,
    val spawnRequests: List<SpawnRequest>,
    val computeNanos: Long,
    val pointsRequested: Int,
    val pointsAfterBudget: Int,
    val thinnedEmissions: Int,
) {
    companion object {
        /**
         * Shared empty frame at tick 0, with no emissions and zero budget figures.
         */
        val EMPTY = Frame(0L, emptyList(), emptyList(), 0L, 0, 0, 0)
    }
}
