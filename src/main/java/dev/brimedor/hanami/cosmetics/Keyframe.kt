package dev.brimedor.hanami.cosmetics

import dev.brimedor.hanami.math.Easing

/**
 * A size keyframe within an [Animation] channel.
 *
 * @param at time of the keyframe
 * @param scale size multiplier — 1.0 is authored size
 * @param easing curve used travelling to the *next* keyframe
 */
data class Keyframe(val at: Double, val scale: Double, val easing: Easing)
