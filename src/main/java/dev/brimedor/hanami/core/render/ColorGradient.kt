/*
 * Blends two Bukkit colours channel by channel with a clamped weight, and parses six-digit hex
 * strings, optionally prefixed by a hash, into colours or null.
 */
package dev.brimedor.hanami.core.render

import org.bukkit.Color
import kotlin.math.roundToInt

/** Linear RGB mix. Fine for particle tinting; not perceptually uniform. */
fun Color.mix(to: Color, t: Double): Color {
    // Out-of-range weights clamp, so t = 1.5 returns exactly the target colour and t = -2 the
    // receiver.
    val k = t.coerceIn(0.0, 1.0)
    return Color.fromRGB(
        (red + (to.red - red) * k).roundToInt(),
        (green + (to.green - green) * k).roundToInt(),
        (blue + (to.blue - blue) * k).roundToInt(),
    )
}

fun parseHexColor(raw: String): Color? {
    val hex = raw.trim().removePrefix("#")
    if (hex.length != 6) return null
    val rgb = hex.toIntOrNull(16) ?: return null
    return Color.fromRGB(rgb)
}
