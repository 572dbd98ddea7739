package dev.brimedor.hanami.cosmetics

/** Where a movement trail drops its puffs. */
enum class TrailMode(val id: String) {
    /** Behind the player. */
    BEHIND("behind"),

    /** At the player's feet. */
    FEET("feet"),

    /** At the water surface. */
    WATER_SURFACE("water-surface");

    companion object {
        /**
         * Underscores become hyphens and case is ignored, so "WATER_SURFACE" matches; unmatched
         * ids return null.
         */
        fun byId(id: String): TrailMode? =
            entries.firstOrNull { it.id.equals(id.trim().replace('_', '-'), ignoreCase = true) }
    }
}
