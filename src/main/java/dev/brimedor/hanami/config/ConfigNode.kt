package dev.brimedor.hanami.config

import dev.brimedor.hanami.core.render.parseHexColor
import dev.brimedor.hanami.math.Easing
import dev.brimedor.hanami.math.Vec3
import org.bukkit.Color
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.MemoryConfiguration
import java.math.BigDecimal

/**
 * A *failure-collecting* view over one section of one config file.
 *
 * A *present-but-wrong* value records a [ConfigError] and the default (or null) is used instead;
 * reads **never throw** on bad input.
 *
 * All children of one load share the one collector [sink], so a single pass reports *every*
 * problem instead of stopping at the first.
 */
public class ConfigNode internal constructor(
    public val file: String,
    private val section: ConfigurationSection,
    public val path: String,
    private val sink: MutableList<ConfigError>,
) {

    /**
     * A root node has an empty path, so its children are named "key" rather than ".key".
     */
    public fun pathOf(key: String): String = if (path.isEmpty()) key else "$path.$key"

    /**
     * With ignoreDefault set to true, values supplied only by defaults don't count as present.
     */
    public fun has(key: String): Boolean = section.contains(key, true)
    /**
     * Only direct children are returned, not nested paths.
     */
    public fun keys(): Set<String> = section.getKeys(false)

    // ── error reporting ─────────────────────────────────────────────────────────────────────

    public fun error(key: String?, message: String) {
        // A null key attributes the error to this node's own path.
        sink += ConfigError(file, if (key != null) pathOf(key) else path, message)
    }

    public fun warn(key: String?, message: String) {
        sink += ConfigError(file, if (key != null) pathOf(key) else path, message, ConfigError.Severity.WARNING)
    }

    // ── structure ───────────────────────────────────────────────────────────────────────────

    /** The named child section, or null when absent/not a section. Set [required] to report an
     *  absent or non-section value. */
    public fun node(key: String, required: Boolean = false): ConfigNode? {
        val child = section.getConfigurationSection(key)
        // The child shares this node's sink, so its errors are collected in the same pass.
        if (child != null) return ConfigNode(file, child, pathOf(key), sink)
        // has() tells a value of the wrong type apart from an absent one, so each gets its own
        // message.
        if (required) error(key, if (has(key)) "expected a section" else "missing required section")
        return null
    }

    /**
     * A child view wired to a *different* collector, while [file]/[path] still attribute errors
     * correctly.
     */
    public fun isolated(key: String, sink: MutableList<ConfigError>): ConfigNode? =
        section.getConfigurationSection(key)?.let { ConfigNode(file, it, pathOf(key), sink) }

    /**
     * Every child in a list-of-sections key (`- key: value` entries). Non-map entries are reported
     * and skipped.
     */
    public fun nodeList(key: String): List<ConfigNode> =
        section.getList(key)?.mapIndexedNotNull { i, raw ->
            val map = raw as? Map<*, *>
            if (map == null) {
                error("$key[$i]", "expected a section (key: value pairs)")
                return@mapIndexedNotNull null
            }
            // Detached section holding the entry's key/value pairs.
            val wrapper = MemoryConfiguration().createSection("entry", map)
            ConfigNode(file, wrapper, pathOf("$key[$i]"), sink)
        } ?: emptyList()

    // ── scalars ─────────────────────────────────────────────────────────────────────────────

    /** A text value. Numbers and booleans are accepted and coerced; anything else is reported
     *  and null returned. */
    public fun string(key: String): String? {
        // An absent key, or an explicit null, returns null without recording anything.
        return when (val raw = section.get(key) ?: return null) {
            is String -> raw
            is Number, is Boolean -> raw.toString()
            else -> {
                error(key, "expected text, got ${describe(raw)}")
                null
            }
        }
    }

    /** [string], but an absent key is reported too. */
    public fun requireString(key: String): String? = string(key).also {
        // A present-but-wrong value was already reported by string(), so only absence is reported
        // here and the value is never reported twice.
        if (it == null && !has(key)) error(key, "missing required value")
    }

    public fun string(key: String, default: String): String = string(key) ?: default

    /** A list of text; a bare string counts as a one-item list. */
    public fun stringList(key: String): List<String> {
        val raw = section.get(key) ?: return emptyList()
        return when (raw) {
            is List<*> -> raw.mapNotNull { it?.toString() }
            is String -> listOf(raw)
            else -> {
                error(key, "expected a list of text")
                emptyList()
            }
        }
    }

    public fun bool(key: String, default: Boolean): Boolean {
        return when (val raw = section.get(key) ?: return default) {
            is Boolean -> raw
            is String -> when (raw.lowercase()) {
                "true", "on", "yes" -> true
                "false", "off", "no" -> false
                else -> {
                    error(key, "expected true or false, got \"$raw\"")
                    default
                }
            }
            else -> {
                error(key, "expected true or false, got ${describe(raw)}")
                default
            }
        }
    }

    /** An integer, range-checked; out-of-range clamps to the nearest bound (the reported error
     *  says what was clamped from). */
    public fun int(key: String, default: Int, range: IntRange = Int.MIN_VALUE..Int.MAX_VALUE): Int {
        val raw = section.get(key) ?: return default
        val number = when (raw) {
            is Number -> raw.toDouble()
            is String -> raw.trim().toDoubleOrNull()
            else -> null
        }
        // Fractions such as 2.5 fail here. So do "NaN" and infinities, because NaN % 1.0 and
        // Infinity % 1.0 are both NaN, which is never equal to 0.0.
        if (number == null || number % 1.0 != 0.0) {
            error(key, "expected a whole number${rangeHint(range)}, got ${describe(raw)}")
            return default
        }
        // Double.toInt() saturates, so the range is checked on the authored number: 3e9 is
        // reported as 3000000000 and clamped.
        val value = number.toInt()
        if (number !in range.first.toDouble()..range.last.toDouble()) {
            error(key, "expected a whole number${rangeHint(range)}, got ${BigDecimal(number).toPlainString()}")
            // Clamped rather than defaulted: with range 1..10, an authored 15 is reported and 10
            // is returned.
            return value.coerceIn(range)
        }
        return value
    }

    /** A number, range-checked with the same clamp-and-report rule as [int]. */
    public fun double(
        key: String,
        default: Double,
        range: ClosedFloatingPointRange<Double> = -Double.MAX_VALUE..Double.MAX_VALUE,
    ): Double {
        val raw = section.get(key) ?: return default
        val number = when (raw) {
            is Number -> raw.toDouble()
            is String -> raw.trim().toDoubleOrNull()
            else -> null
        }
        // NaN and infinities fall back to the default instead of being clamped into range.
        if (number == null || number.isNaN() || number.isInfinite()) {
            error(key, "expected a number${rangeHint(range)}, got ${describe(raw)}")
            return default
        }
        if (number !in range) {
            error(key, "expected a number${rangeHint(range)}, got $number")
            return number.coerceIn(range)
        }
        return number
    }

    /** A number that may legitimately be absent. */
    public fun optionalDouble(key: String, range: ClosedFloatingPointRange<Double>): Double? =
        if (has(key)) double(key, range.start, range) else null

    // ── vectors ─────────────────────────────────────────────────────────────────────────────

    /**
     * A `[x, y, z]` triple, or `[x, y]` when [allow2d] (z = 0).
     * Anything else is reported and [default] returned.
     */
    public fun vec3(key: String, default: Vec3, allow2d: Boolean = false): Vec3 {
        val raw = section.get(key) ?: return default
        return parseVec(raw, allow2d) ?: run {
            error(key, "expected [x, y, z]${if (allow2d) " or [x, y]" else ""}, got ${describe(raw)}")
            default
        }
    }

    // ── typed leaves that show up in many specs ─────────────────────────────────────────────

    /** A `#rrggbb` colour; a present-but-malformed value is reported and null returned. */
    public fun color(key: String): Color? {
        // An absent key yields null silently; a non-text value has already been reported by
        // string().
        val raw = string(key) ?: return null
        return parseHexColor(raw) ?: run {
            error(key, "expected a hex colour like \"#ffb7c5\", got \"$raw\"")
            null
        }
    }

    /** A list of `#rrggbb` colours; malformed entries reported and skipped. */
    public fun colorList(key: String): List<Color> =
        stringList(key).mapIndexedNotNull { i, raw ->
            parseHexColor(raw) ?: run {
                error("$key[$i]", "expected a hex colour like \"#ffb7c5\", got \"$raw\"")
                null
            }
        }

    /** An easing curve by its authored name (see [Easing.ALL]). */
    public fun easing(key: String, default: Easing): Easing {
        val raw = string(key) ?: return default
        return Easing.byId(raw) ?: run {
            error(key, "unknown curve \"$raw\" (expected one of: ${Easing.ALL.joinToString { it.id }})")
            default
        }
    }

    // ── plumbing ────────────────────────────────────────────────────────────────────────────

    /**
     * The raw list under [key], unvalidated, for sequences the typed reads can't express.
     */
    public fun rawList(key: String): List<*>? = section.getList(key)

    /**
     * Resolves one of a fixed set of named options — [options] is the set shown on failure;
     * [lookup] maps the authored text to the option.
     */
    public fun <T : Any> choice(key: String, default: T, options: Collection<String>, lookup: (String) -> T?): T {
        val raw = string(key) ?: return default
        return lookup(raw) ?: run {
            error(key, "unknown value \"$raw\" (expected one of: ${options.joinToString()})")
            default
        }
    }

    private fun rangeHint(range: IntRange): String = when {
        // An unbounded range adds no hint at all; a range bounded only above falls through to the
        // "between" form.
        range.first == Int.MIN_VALUE && range.last == Int.MAX_VALUE -> ""
        range.last == Int.MAX_VALUE -> " ≥ ${range.first}"
        else -> " between ${range.first} and ${range.last}"
    }

    private fun rangeHint(range: ClosedFloatingPointRange<Double>): String = when {
        range.start == -Double.MAX_VALUE && range.endInclusive == Double.MAX_VALUE -> ""
        range.endInclusive == Double.MAX_VALUE -> " ≥ ${fmt(range.start)}"
        else -> " between ${fmt(range.start)} and ${fmt(range.endInclusive)}"
    }

    public companion object {
        public fun parseVec(raw: Any?, allow2d: Boolean): Vec3? {
            val list = raw as? List<*> ?: return null
            // This return is non-local and exits parseVec, so one null or non-numeric element
            // rejects the whole vector. Numeric strings such as "1.5" are accepted.
            val nums = list.map { (it as? Number)?.toDouble() ?: it?.toString()?.toDoubleOrNull() ?: return null }
            return when {
                // Exactly three elements, or two when allow2d is set; four or more are rejected.
                nums.size == 3 -> Vec3(nums[0], nums[1], nums[2])
                nums.size == 2 && allow2d -> Vec3(nums[0], nums[1], 0.0)
                else -> null
            }
        }

        /**
         * Whole bounds print without a fraction, so a start of 0.0 shows as " ≥ 0", while 0.5
         * stays "0.5".
         */
        private fun fmt(d: Double): String = if (d % 1.0 == 0.0) d.toLong().toString() else d.toString()

        public fun describe(value: Any?): String = when (value) {
            null -> "nothing"
            is String -> "\"$value\""
            is ConfigurationSection -> "a section"
            is List<*> -> "a list"
            is Map<*, *> -> "a section"
            else -> value.toString()
        }
    }
}
