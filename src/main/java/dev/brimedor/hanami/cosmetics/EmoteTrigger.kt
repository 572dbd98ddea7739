package dev.brimedor.hanami.cosmetics

/**
 * What fires an emote.
 */
enum class EmoteTrigger(val id: String) {
    /** Fires on kills. */
    KILL("kill"),

    /** Fires on commands. */
    COMMAND("command");

    companion object {
        /**
         * Trims and ignores case; an unmatched id returns null.
         */
        fun byId(id: String): EmoteTrigger? =
            entries.firstOrNull { it.id.equals(id.trim(), ignoreCase = true) }
    }
}
