/*
 * Plays the killer's equipped emote at the victim's location, tagged as a kill cause, whenever an
 * entity with a killer dies. Checks run in order: the config toggle for the victim kind, a
 * self-kill, a hidden killer, an equipped emote found in the profile and registry, then an emote
 * behavior carrying the KILL trigger. The first failing check ends the handler silently.
 */
package dev.brimedor.hanami.cosmetics.emote

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.api.event.PlayCause
import dev.brimedor.hanami.core.HanamiCore
import dev.brimedor.hanami.cosmetics.Behavior
import dev.brimedor.hanami.cosmetics.EmoteTrigger
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDeathEvent

/**
 * Plays the killer's equipped KILL-trigger emote at the victim's location when a player or mob is killed.
 */
class EmoteListener(private val core: HanamiCore) : Listener {

    /**
     * MONITOR priority makes this run after the other handlers have acted on the death.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    fun onDeath(event: EntityDeathEvent) {
        val victim = event.entity
        val killer = victim.killer ?: return

        val emoteSettings = core.config.settings.emotes
        // A Player victim is gated by onPlayerKill; every other entity is gated by onMobKill.
        if (if (victim is Player) !emoteSettings.onPlayerKill else !emoteSettings.onMobKill) return
        if (killer == victim) return
        if (core.visibility.hiddenReason(killer) != null) return

        val id = core.profiles.get(killer)?.equippedId(CosmeticType.EMOTE) ?: return
        val def = core.registry.get(id) ?: return
        val behavior = def.behavior as? Behavior.Emote ?: return
        if (!behavior.triggers.contains(EmoteTrigger.KILL)) return

        core.cosmetics.play(killer, def, victim.location, PlayCause.KILL)
    }
}
