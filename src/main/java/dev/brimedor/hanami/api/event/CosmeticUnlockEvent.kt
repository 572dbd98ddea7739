package dev.brimedor.hanami.api.event

import dev.brimedor.hanami.api.cosmetic.CosmeticView
import org.bukkit.OfflinePlayer
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

/** Fired before a cosmetic is unlocked. Cancel it to prevent the unlock. */
class CosmeticUnlockEvent(
    val player: OfflinePlayer,
    val cosmetic: CosmeticView,
    val source: UnlockSource,
) : Event(), Cancellable {
    /**
     * The class extends Event directly because its player is an OfflinePlayer, and PlayerEvent
     * needs an online Player, so the cancel flag lives here.
     */
    private var cancelled = false

    override fun isCancelled(): Boolean = cancelled
    override fun setCancelled(cancel: Boolean) { cancelled = cancel }
    override fun getHandlers(): HandlerList = HANDLERS

    companion object {
        private val HANDLERS = HandlerList()
        /** Required by Bukkit's event registration. */
        @JvmStatic
        fun getHandlerList(): HandlerList = HANDLERS
    }
}
