package dev.brimedor.hanami.config

import dev.brimedor.hanami.cosmetics.CosmeticRegistry

/** The loaded configuration together with the problems found while loading it. */
data class LoadedConfig(
    val settings: HanamiSettings,
    val cosmetics: CosmeticRegistry,
    val messages: Messages,
    val menus: MenuConfig,
    /** Problems found while loading. */
    val problems: List<ConfigError>,
)
