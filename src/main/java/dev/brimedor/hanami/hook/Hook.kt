package dev.brimedor.hanami.hook

import dev.brimedor.hanami.core.HanamiCore

/**
 * An optional integration with another plugin, attached only while one of its
 * target plugins is enabled and detachable again.
 */
interface Hook {

    /** Names of the Bukkit plugins this hook depends on. */
    val plugins: List<String>

    /**
     * Attaches the integration.
     *
     * @return a human readable summary of what this hook provides, or `null`
     * when it could not be enabled for the current environment.
     */
    fun enable(core: HanamiCore): String?

    /** Detaches the integration again. */
    fun disable() {}
}
