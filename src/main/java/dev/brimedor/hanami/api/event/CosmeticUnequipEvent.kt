package dev.brimedor.hanami.api.event

import dev.brimedor.hanami.api.cosmetic.CosmeticView
import org.bukkit.entity.Player
import org.bukkit.event.HandlerList

/** Fired *before* a cosmetic is unequipped. Cancelling it aborts the unequip. */
class CosmeticUnequipEvent(
    player: Player,
    val cosmetic: CosmeticView,
) : CancellableHanamiEvent(player) {
    override fun getHandlers(): HandlerList = HANDLERS

    companion object {
        /**
         * This class's own list keeps unequip listeners apart from equip listeners.
         */
        private val HANDLERS = HandlerList()
        @JvmStatic
        fun getHandlerList(): HandlerList = HANDLERS
    }
}
