package dev.brimedor.hanami.core.visibility

/**
 * Why a player is hidden.
 */
enum class HiddenReason { DEAD, SPECTATOR, INVISIBLE, VANISHED, WORLD, COMBAT }
