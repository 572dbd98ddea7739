/*
 * Resolves user-facing text by dotted key, checking the parsed entries, then the defaults, then a
 * red placeholder naming the key. Parsing walks every leaf of a configuration section, keeps
 * strings, joins lists with newlines and reports other values as errors, then warns once about
 * default keys the section lacks.
 */
package dev.brimedor.hanami.config

import org.bukkit.configuration.ConfigurationSection

/**
 * The user-facing MiniMessage strings. A key missing from [entries] falls back to [defaults],
 * then to a "Missing message" text.
 */
class Messages(
    private val entries: Map<String, String>,
    private val defaults: Map<String, String>,
) {
    val prefix: String get() = raw("prefix")

    /**
     * An entries value wins over a default for the same key; a key in neither map, such as "foo",
     * yields "<red>Missing message: foo".
     */
    fun raw(key: String): String = entries[key] ?: defaults[key] ?: "<red>Missing message: $key"
    fun has(key: String): Boolean = key in entries || key in defaults

    /** All keys this instance knows. */
    val keys: Set<String> get() = entries.keys + defaults.keys

    companion object {
        /** Flattens [section] into dotted-key → string pairs; lists are joined line by line. */
        fun flatten(section: ConfigurationSection): Map<String, String> =
            section.getKeys(true).filterNot { section.isConfigurationSection(it) }.associateWith { key ->
                when (val value = section.get(key)) {
                    is List<*> -> value.joinToString("\n") { it.toString() }
                    else -> value.toString()
                }
            }

        fun parse(root: ConfigNode, section: ConfigurationSection, defaults: Map<String, String>): Messages {
            val entries = HashMap<String, String>()
            for (key in section.getKeys(true)) {
                // Skipped because getKeys(true) already lists every leaf beneath a nested section.
                if (section.isConfigurationSection(key)) continue
                when (val value = section.get(key)) {
                    is String -> entries[key] = value
                    is List<*> -> entries[key] = value.joinToString("\n") { it.toString() }
                    else -> root.error(key, "expected MiniMessage text, got ${ConfigNode.describe(value)}")
                }
            }
            val missing = defaults.keys.filterNot { it in entries }
            if (missing.isNotEmpty()) {
                // Only five missing keys are named; with seven missing, five appear followed by ",
                // …".
                root.warn(null, "${missing.size} message(s) missing, using defaults: ${missing.take(5).joinToString()}${if (missing.size > 5) ", …" else ""}")
            }
            return Messages(entries, defaults)
        }
    }
}
