package dev.brimedor.hanami.core.render

import dev.brimedor.hanami.math.Easing

import org.bukkit.Color

import kotlin.math.floor

/** An animated colour palette — a looped gradient sampled over a cycle length. */
data class Palette(
    val colors: List<Color>,
    /** Ticks for the gradient to traverse one full loop. */
    val cycleTicks: Int,
    val easing: Easing,
) {
    init {
        require(colors.isNotEmpty()) { "Palette needs at least one colour" }
        require(cycleTicks > 0) { "Palette cycle must be positive" }
    }

    fun colorAt(tick: Long): Color {
        if (colors.size == 1) return colors[0]
        // Example: 3 colours, cycle 60, tick 30 gives phase 0.5, scaled 1.5, index 1 and local
        // 0.5. That is halfway from colour 1 to colour 2.
        val phase = (tick % cycleTicks).toDouble() / cycleTicks
        val scaled = phase * colors.size
        val index = floor(scaled).toInt() % colors.size
        val local = scaled - floor(scaled)
        // The last colour blends back into the first, so the loop has no seam.
        return colors[index].mix(colors[(index + 1) % colors.size], easing.ease(local))
    }
}
