package dev.brimedor.hanami.config

/**
 * `visibility:` section — hide players from each other under certain conditions,
 * or in specific worlds.
 */
data class VisibilitySettings(
    val hideInCombat: Boolean,
    val combatSeconds: Int,
    val hideInvisible: Boolean,
    val hideSpectators: Boolean,
    val hideVanished: Boolean,
    val worldBlacklist: Set<String>,
)
