package dev.brimedor.hanami.api.event

import dev.brimedor.hanami.api.cosmetic.CosmeticView
import org.bukkit.entity.Player
import org.bukkit.event.HandlerList

/** Fired *before* a cosmetic is equipped. Cancelling it aborts the equip. */
class CosmeticEquipEvent(
    player: Player,
    val cosmetic: CosmeticView,
    /** The cosmetic that will be replaced in that type slot, or `null`. */
    val previous: CosmeticView?,
) : CancellableHanamiEvent(player) {
    override fun getHandlers(): HandlerList = HANDLERS

    companion object {
        /**
         * Bukkit needs each concrete event class to own its static HandlerList; a shared list
         * would mix listeners across event types.
         */
        private val HANDLERS = HandlerList()
        @JvmStatic
        fun getHandlerList(): HandlerList = HANDLERS
    }
}
