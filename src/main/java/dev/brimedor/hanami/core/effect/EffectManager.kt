package dev.brimedor.hanami.core.effect

import dev.brimedor.hanami.core.tick.EffectSnapshot
import java.util.UUID

/**
 * Owns live effect instances and produces per-tick snapshots.
 *
 * Soft [maxEffects] cap; oldest evicted.
 */
class EffectManager(
    private val maxEffects: Int = 512,
) {
    private val effects = ArrayList<ActiveEffect>()

    val size: Int get() = effects.size

    fun spawn(effect: ActiveEffect) {
        // Evicts by insertion order, so the earliest spawned goes first. maxEffects must be at
        // least 1, because with 0 this removes from an empty list and throws.
        if (effects.size >= maxEffects) effects.removeAt(0)
        effects.add(effect)
    }

    /**
     * Turn a [SpawnRequest] into a live [ActiveEffect] starting at [tick] and
     * add it to the live set.
     */
    fun apply(request: SpawnRequest, tick: Long) {
        when (request) {
            is SpawnRequest.Linger -> spawn(
                ActiveEffect(
                    kind = EffectKind.LINGER,
                    definition = request.definition,
                    ownerUuid = request.ownerUuid,
                    privateTo = request.privateTo,
                    worldId = request.worldId,
                    x = request.x, y = request.y, z = request.z,
                    yaw = request.yaw,
                    startTick = tick,
                    durationTicks = request.durationTicks,
                ),
            )
        }
    }

    /** Prune expired effects and produce this tick's world snapshot. */
    fun snapshot(tick: Long): List<EffectSnapshot> {
        // Prune before mapping so an expired effect never appears in the returned snapshot.
        effects.removeIf { it.isExpired(tick) }
        return effects.map { it.snapshot(tick) }
    }

    fun removeOwnedBy(owner: UUID) {
        // Drops every effect of this owner, including ones private to another player.
        effects.removeIf { it.ownerUuid == owner }
    }

    fun clear() = effects.clear()
}
