package dev.brimedor.hanami.hook

import dev.brimedor.hanami.core.HanamiCore
import dev.brimedor.hanami.core.visibility.VisibilityRules
import org.bukkit.entity.Player

/**
 * Reports vanished players to the cosmetics hide-others filter. Detection is by
 * the vanish plugin's metadata, read generically rather than through each
 * plugin's API; the plugins list exists only so the hook attaches when one is
 * running.
 */
class VanishHook : Hook {

    override val plugins: List<String> = PLUGINS

    /**
     * Never returns null, so the hook always attaches once any listed plugin is enabled.
     */
    override fun enable(core: HanamiCore): String {
        val manager = core.plugin.server.pluginManager
        // Used only for the log summary. Detection does not depend on which plugin is present.
        val found = PLUGINS.filter { manager.isPluginEnabled(it) }
        core.visibility.isVanished = ::isVanished
        return "vanish detection (${found.joinToString()})"
    }

    /**
     * Any plugin that sets the vanished metadata is detected, listed or not.
     */
    private fun isVanished(player: Player): Boolean {
        return VisibilityRules.hasVanishedMetadata(player)
    }

    companion object {
        val PLUGINS = listOf("Essentials", "SuperVanish", "PremiumVanish")
    }
}
