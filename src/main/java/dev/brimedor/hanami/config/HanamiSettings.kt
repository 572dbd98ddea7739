/*
 * Builds the settings object from a root config node. Each top-level section is looked up once,
 * and its keys are read through typed getters that take a default and, for numbers, an allowed
 * range. The results are grouped into one settings object per section.
 */
package dev.brimedor.hanami.config

import dev.brimedor.hanami.api.player.DensityLevel

/**
 * Settings parsed from the root config node. Missing sections and keys fall back to defaults.
 */
data class HanamiSettings(
    val storage: StorageSettings,
    val render: RenderSettings,
    val visibility: VisibilitySettings,
    val defaults: PlayerDefaults,
    val emotes: EmoteSettings,
    val metrics: Boolean,
) {
    companion object {
        fun parse(root: ConfigNode): HanamiSettings {
            // Section lookups can return null, so each read below uses a safe call plus an elvis
            // fallback that repeats the key's default. A missing section therefore yields exactly
            // the defaults written beside each key.
            val storageNode = root.node("storage")
            val renderNode = root.node("rendering")
            val visibilityNode = root.node("visibility")
            val defaultsNode = root.node("player-defaults")
            val emotesNode = root.node("emotes")

            // Storage receives its node as is, possibly null, so StorageSettings.parse decides
            // what a missing storage section means.
            val storage = StorageSettings.parse(storageNode)
            val render = RenderSettings(
                updateInterval = renderNode?.int("update-interval", 1, 1..20) ?: 1,
                viewDistance = renderNode?.double("view-distance", 48.0, 4.0..256.0) ?: 48.0,
                perPlayerBudget = renderNode?.int("particle-budget.per-player", 200, 1..10_000) ?: 200,
                globalBudget = renderNode?.int("particle-budget.global", 6_000, 1..1_000_000) ?: 6_000,
                asyncCompute = renderNode?.bool("async-compute", true) ?: true,
            )
            // World names are lowercased before being put into a set, so entries such as "Nether"
            // and "nether" collapse into one. A missing list gives an empty set.
            val visibility = VisibilitySettings(
                hideInCombat = visibilityNode?.bool("hide-in-combat", true) ?: true,
                combatSeconds = visibilityNode?.int("combat-seconds", 10, 1..600) ?: 10,
                hideInvisible = visibilityNode?.bool("hide-invisible", true) ?: true,
                hideSpectators = visibilityNode?.bool("hide-spectators", true) ?: true,
                hideVanished = visibilityNode?.bool("hide-vanished", true) ?: true,
                worldBlacklist = visibilityNode?.stringList("world-blacklist")
                    ?.map { it.lowercase() }?.toSet() ?: emptySet(),
            )
            // Density must match one of the DensityLevel ids and is mapped back through byId. It
            // falls back to HIGH when the section is absent.
            val defaults = PlayerDefaults(
                showOthers = defaultsNode?.bool("show-others", true) ?: true,
                density = defaultsNode?.choice(
                    "density",
                    DensityLevel.HIGH,
                    DensityLevel.entries.map { it.id },
                    DensityLevel::byId,
                ) ?: DensityLevel.HIGH,
            )
            val emotes = EmoteSettings(
                onPlayerKill = emotesNode?.bool("on-player-kill", true) ?: true,
                onMobKill = emotesNode?.bool("on-mob-kill", false) ?: false,
            )
            // Metrics is read from the non-null root itself, so unlike the section values it needs
            // no elvis fallback.
            return HanamiSettings(
                storage = storage,
                render = render,
                visibility = visibility,
                defaults = defaults,
                emotes = emotes,
                metrics = root.bool("metrics", true),
            )
        }
    }
}
