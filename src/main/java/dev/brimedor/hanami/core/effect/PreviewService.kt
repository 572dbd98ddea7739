package dev.brimedor.hanami.core.effect

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import java.util.UUID

/**
 * Tracks active previews per player. A preview overrides the player's equipped
 * cosmetic for a fixed duration without mutating any persisted state.
 */
class PreviewService {

    class Preview(val definition: CosmeticDefinition, val expiresAtTick: Long)

    private val previews = HashMap<UUID, Preview>()

    fun start(uuid: UUID, definition: CosmeticDefinition, untilTick: Long) {
        // Keeps one preview per player, so a new start replaces any earlier one of any type.
        previews[uuid] = Preview(definition, untilTick)
    }

    /** The active preview definition for a type, or null if none/expired. */
    fun active(uuid: UUID, type: CosmeticType, tick: Long): CosmeticDefinition? {
        val p = previews[uuid] ?: return null
        // The expiry tick itself is still active. Expired entries are only dropped when queried
        // here.
        if (tick > p.expiresAtTick) {
            previews.remove(uuid)
            return null
        }
        // A type mismatch returns null but keeps the entry for its own type.
        return if (p.definition.type == type) p.definition else null
    }

    fun stop(uuid: UUID) {
        previews.remove(uuid)
    }

    fun clear() = previews.clear()
}
