/*
 * Records, per player UUID, the time of their last damage exchange with another player, so
 * inCombat can tell whether that fight is recent; onDamage stamps both sides and onQuit drops the
 * entry.
 */
package dev.brimedor.hanami.core.visibility

import org.bukkit.entity.Player
import org.bukkit.entity.Projectile
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.player.PlayerQuitEvent
import java.util.UUID

/**
 * Remembers when players last fought each other, for [VisibilityRules].
 */
class CombatTracker : Listener {
    private val lastCombat = HashMap<UUID, Long>()

    fun inCombat(uuid: UUID, seconds: Int): Boolean {
        val last = lastCombat[uuid] ?: return false
        // With seconds = 10 and a hit 4000 ms ago, 4000 < 10000 gives true.
        return System.currentTimeMillis() - last < seconds * 1000L
    }

    /**
     * MONITOR with ignoreCancelled records only hits that were not cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onDamage(event: EntityDamageByEntityEvent) {
        val victim = event.entity as? Player ?: return
        // Projectile hits count when a player shot them.
        val attacker = when (val damager = event.damager) {
            is Player -> damager
            is Projectile -> damager.shooter as? Player
            else -> null
        } ?: return
        // Self-inflicted hits, such as one's own arrow, are ignored.
        if (attacker == victim) return

        val now = System.currentTimeMillis()
        lastCombat[victim.uniqueId] = now
        lastCombat[attacker.uniqueId] = now
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        lastCombat.remove(event.player.uniqueId)
    }
}
