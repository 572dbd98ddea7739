package dev.brimedor.hanami.api.cosmetic

/**
 * A lowercase-normalised cosmetic identifier (e.g. `rainbow-trail`).
 *
 * Identifiers are ASCII lowercase; anything outside [a-z0-9_-] is rejected.
 */
class CosmeticId private constructor(val value: String) : Comparable<CosmeticId> {

    /**
     * Compares the normalised value, so ids parsed from differently cased input are equal.
     */
    override fun equals(other: Any?): Boolean = other is CosmeticId && other.value == value

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value

    override fun compareTo(other: CosmeticId): Int = value.compareTo(other.value)

    companion object {
        // matches() must cover the whole string and allows 1 to 48 characters, so empty or blank
        // input parses to null.
        private val PATTERN = Regex("[a-z0-9_-]{1,48}")

        /** Parses a raw string into a [CosmeticId], or `null` if it is not a valid id. */
        @JvmStatic
        fun parse(raw: String): CosmeticId? {
            // Trimming and lowercasing come before the pattern check, so " Rainbow-Trail " parses
            // to "rainbow-trail" instead of being rejected.
            val normalised = raw.trim().lowercase()
            return if (normalised.matches(PATTERN)) CosmeticId(normalised) else null
        }

        /** Parses a raw string into a [CosmeticId], throwing if it is not a valid id. */
        @JvmStatic
        fun of(raw: String): CosmeticId =
            requireNotNull(parse(raw)) { "Invalid cosmetic id '$raw' (allowed: a-z, 0-9, _ and -, max 48 chars)" }
    }
}
