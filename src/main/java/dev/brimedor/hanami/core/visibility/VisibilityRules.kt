package dev.brimedor.hanami.core.visibility

import dev.brimedor.hanami.config.VisibilitySettings
import org.bukkit.GameMode
import org.bukkit.entity.Player
import org.bukkit.potion.PotionEffectType

/**
 * Decides whether a player should be hidden, and why.
 */
class VisibilityRules(
    private val settings: () -> VisibilitySettings,
    private val combat: CombatTracker,
    var isVanished: (Player) -> Boolean = { hasVanishedMetadata(it) },
) {
    /** The reason [player] should not be seen, or null if they should. */
    fun hiddenReason(player: Player): HiddenReason? {
        val s = settings()
        // The first matching rule wins, so a dead spectator reports DEAD. Death hides a player
        // whatever the settings.
        return when {
            player.isDead -> HiddenReason.DEAD
            s.hideSpectators && player.gameMode == GameMode.SPECTATOR -> HiddenReason.SPECTATOR
            s.hideInvisible && player.isInvisible -> HiddenReason.INVISIBLE
            // Also catches the potion effect when the invisible flag itself is not set.
            s.hideInvisible && player.hasPotionEffect(PotionEffectType.INVISIBILITY) -> HiddenReason.INVISIBLE
            s.hideVanished && isVanished(player) -> HiddenReason.VANISHED
            // The world name is lowercased, so blacklist entries only match when written in
            // lowercase.
            player.world.name.lowercase() in s.worldBlacklist -> HiddenReason.WORLD
            s.hideInCombat && combat.inCombat(player.uniqueId, s.combatSeconds) -> HiddenReason.COMBAT
            else -> null
        }
    }

    companion object {
        /**
         * Whether [player] reports vanished through the common "vanished" metadata flag.
         */
        fun hasVanishedMetadata(player: Player): Boolean =
            player.getMetadata("vanished").any { it.asBoolean() }
    }
}
