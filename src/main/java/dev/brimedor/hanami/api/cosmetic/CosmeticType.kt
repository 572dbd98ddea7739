/*
 * Lists the cosmetic categories, each keyed by a string id.
 */
package dev.brimedor.hanami.api.cosmetic

/** The category of a cosmetic. */
enum class CosmeticType(val id: String) {
    TRAIL("trail"),
    AURA("aura"),
    WINGS("wings"),
    PROJECTILE("projectile"),
    EMOTE("emote");

    companion object {
        /**
         * Trims the input and ignores case, so " Wings " gives WINGS; unknown ids give null.
         */
        fun byId(id: String): CosmeticType? =
            entries.firstOrNull { it.id.equals(id.trim(), ignoreCase = true) }
    }
}
