/*
 * Holds two immutable flags, one for player kills, one for mob kills.
 */
package dev.brimedor.hanami.config

data class EmoteSettings(
    val onPlayerKill: Boolean,
    val onMobKill: Boolean,
)
