package dev.brimedor.hanami.config

import dev.brimedor.hanami.api.player.DensityLevel

/** The settings a player starts with. */
data class PlayerDefaults(val showOthers: Boolean, val density: DensityLevel)
