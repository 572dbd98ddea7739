package dev.brimedor.hanami.core.effect

/**
 * The closed set of built-in effect primitives.
 */
enum class EffectKind { EMOTE, LINGER, ARC }
