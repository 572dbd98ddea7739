/*
 * Builds each integration from a factory only when at least one of its host plugins is enabled,
 * and keeps the hooks that enabled successfully in an active list. disableAll works through that
 * list and then empties it. Construction and enabling run inside the try, so a failure in one hook
 * is logged and the remaining hooks are still processed.
 */
package dev.brimedor.hanami.hook

import dev.brimedor.hanami.core.HanamiCore
import java.util.logging.Level

/**
 * Attaches the integrations whose host plugin is present and detaches exactly
 * those on [disableAll].
 */
class HookManager(private val core: HanamiCore) {

    /**
     * Each hook is created only after its presence check passes, and only inside the try block in
     * enableAll.
     */
    private val factories: List<Pair<List<String>, () -> Hook>> = listOf(
        listOf("Vault") to { VaultHook() },
        listOf("PlaceholderAPI") to { PlaceholderHook() },
        VanishHook.PLUGINS to { VanishHook() },
    )

    private val active = mutableListOf<Hook>()

    fun enableAll() {
        val pm = core.plugin.server.pluginManager
        for ((plugins, factory) in factories) {
            if (plugins.none { pm.isPluginEnabled(it) }) continue
            try {
                val hook = factory()
                // A null summary means the hook declined, so it is left out of active and disable
                // is never called on it.
                val state = hook.enable(core) ?: continue
                active += hook
                core.plugin.logger.info("Hooked into $state")
            } catch (e: LinkageError) {
                // Binaries compiled against an incompatible host API version.
                core.plugin.logger.log(Level.WARNING, "Incompatible version of ${plugins.joinToString("/")}; integration disabled", e)
            } catch (e: RuntimeException) {
                core.plugin.logger.log(Level.WARNING, "Could not hook into ${plugins.joinToString("/")}", e)
            }
        }
    }

    fun disableAll() {
        active.forEach(Hook::disable)
        // Clearing the list means a second disableAll call does not detach any hook twice.
        active.clear()
    }
}
