/*
 * Adds a cancel flag to player events so that listeners can veto them; the flag starts false.
 */
package dev.brimedor.hanami.api.event

import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.player.PlayerEvent

/** A cancellable player-scoped Hanami event. */
abstract class CancellableHanamiEvent(player: Player) : PlayerEvent(player), Cancellable {
    private var cancelled = false
    override fun isCancelled(): Boolean = cancelled
    /**
     * The last call wins, so a later listener can un-cancel the event.
     */
    override fun setCancelled(cancel: Boolean) {
        cancelled = cancel
    }
}
