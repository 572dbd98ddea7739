package dev.brimedor.hanami.api.player

/**
 * How much of a projectile effect's budget to render, per player, as a [fraction] of the full amount.
 */
enum class DensityLevel(val id: String, val fraction: Double) {
    LOW("low", 0.35),
    MEDIUM("medium", 0.65),
    HIGH("high", 1.0),
    ;

    /** Steps to the next, denser level, wrapping from [HIGH] back to [LOW]. */
    fun next(): DensityLevel = entries[(ordinal + 1) % entries.size]

    companion object {
        /**
         * Trims the id and ignores case, so " High " finds HIGH; an unknown id gives null.
         */
        fun byId(id: String): DensityLevel? = entries.find { it.id.equals(id.trim(), ignoreCase = true) }
    }
}
