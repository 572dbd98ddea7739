package dev.brimedor.hanami.hook

import dev.brimedor.hanami.core.HanamiCore
import dev.brimedor.hanami.libs.bstats.bukkit.Metrics

/**
 * Usage statistics through bStats.
 */
object MetricsHook {

    /** The bStats plugin id. */
    private const val BSTATS_PLUGIN_ID = 0

    /**
     * Returns the metrics submitter; currently always null.
     */
    fun start(core: HanamiCore): Metrics? {
        // This path and the one below both return null.
        if (!core.config.settings.metrics) return null
        // No submitter is started, even when metrics are enabled.
        return null
    }

    private fun backendName(core: HanamiCore): String = core.profiles.backendName

    private fun platformName(core: HanamiCore): String = core.platform.platform.displayName

    /**
     * Read at call time, so it counts whatever the registry holds then.
     */
    private fun registrySize(core: HanamiCore): Int = core.registry.size

    /** Name of the active economy, or "none" when there is none. */
    private fun economyName(core: HanamiCore): String = core.economy?.name ?: "none"
}
