package dev.brimedor.hanami.hook

import dev.brimedor.hanami.core.HanamiCore

/**
 * Registers [HanamiExpansion] so other plugins can read Hanami's
 * `%hanami_*%` placeholders through the PlaceholderAPI.
 */
class PlaceholderHook : Hook {

    override val plugins = listOf("PlaceholderAPI")

    private var expansion: HanamiExpansion? = null

    override fun enable(core: HanamiCore): String? {
        val created = HanamiExpansion(core)
        // On failure, expansion stays null and the null return keeps this hook out of the active
        // list.
        if (!created.register()) return null
        expansion = created
        return "PlaceholderAPI (%hanami_...%)"
    }

    override fun disable() {
        // Does nothing when registration never succeeded.
        expansion?.unregister()
        expansion = null
    }
}
