package dev.brimedor.hanami.api.event

import dev.brimedor.hanami.api.cosmetic.CosmeticView
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.event.HandlerList

/** Fired *before* a cosmetic effect fires at a location. Cancelling it suppresses the effect. */
class CosmeticPlayEvent(
    player: Player,
    val cosmetic: CosmeticView,
    val location: Location,
    val cause: PlayCause,
) : CancellableHanamiEvent(player) {
    override fun getHandlers(): HandlerList = HANDLERS

    companion object {
        /**
         * This class's own list, returned by both getHandlers and getHandlerList, keeps its
         * listeners apart from other events.
         */
        private val HANDLERS = HandlerList()
        @JvmStatic
        fun getHandlerList(): HandlerList = HANDLERS
    }
}
