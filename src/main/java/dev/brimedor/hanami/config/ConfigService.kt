package dev.brimedor.hanami.config

import dev.brimedor.hanami.cosmetics.CosmeticRegistry
import dev.brimedor.hanami.math.shape.ShapeCache
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import org.bukkit.configuration.InvalidConfigurationException
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.Plugin

/**
 * Loads all Hanami configuration files from the plugin data folder.
 *
 * Each source file (config, cosmetics, messages, menus) is parsed independently and
 * accumulates its own errors. All four must load cleanly for [load] to return a
 * Valid result.
 */
class ConfigService(
    private val plugin: Plugin,
    private val shapeCache: ShapeCache,
) {
    companion object {
        const val CONFIG = "config.yml"
        const val COSMETICS = "cosmetics.yml"
        const val MESSAGES = "messages.yml"
        const val MENUS = "menus.yml"

        val ALL_FILES = listOf(CONFIG, COSMETICS, MESSAGES, MENUS)
    }

    private val dataFolder: File
        get() = plugin.dataFolder

    fun load(): ValidationResult<LoadedConfig> = load(bundledDefaults = false)

    /**
     * Parses the **bundled JAR** defaults directly instead of the on-disk data folder
     * (i.e. ignores server overrides).
     */
    fun loadBundledDefaults(): ValidationResult<LoadedConfig> = load(bundledDefaults = true)

    private fun load(bundledDefaults: Boolean): ValidationResult<LoadedConfig> {
        val errors = mutableListOf<ConfigError>()
        val warnings = mutableListOf<ConfigError>()

        // Load the raw YAML files. A parse failure is fatal; the rest is only parsed
        // once all four files have loaded.
        val configYaml = loadYaml(bundledDefaults, errors, CONFIG)
        val cosmeticsYaml = loadYaml(bundledDefaults, errors, COSMETICS)
        val messagesYaml = loadYaml(bundledDefaults, errors, MESSAGES)
        val menusYaml = loadYaml(bundledDefaults, errors, MENUS)

        // All four files are read before this check, so syntax errors from every file are reported
        // together rather than stopping at the first.
        if (configYaml == null || cosmeticsYaml == null || messagesYaml == null || menusYaml == null) {
            return ValidationResult.Invalid(errors)
        }

        // The shipped config.yml supplies values for keys missing from the loaded one.
        bundled(CONFIG)?.let { configYaml.setDefaults(it) }

        // Hanami settings
        val settingsProblems = mutableListOf<ConfigError>()
        // Each section gets its own list so its entries can be split into fatal errors and
        // warnings by isError.
        val settings = HanamiSettings.parse(ConfigNode(CONFIG, configYaml, "", settingsProblems))
        errors.addAll(settingsProblems.filter { it.isError })
        warnings.addAll(settingsProblems.filterNot { it.isError })

        // Messages, parsed with the flattened shipped messages as defaults.
        val messagesProblems = mutableListOf<ConfigError>()
        // If the shipped messages.yml is absent, parsing proceeds with no fallback messages.
        val bundledMessages = bundled(MESSAGES)?.let { Messages.flatten(it) } ?: emptyMap()
        val messages = Messages.parse(
            ConfigNode(MESSAGES, messagesYaml, "", messagesProblems),
            messagesYaml,
            bundledMessages,
        )
        errors.addAll(messagesProblems.filter { it.isError })
        warnings.addAll(messagesProblems.filterNot { it.isError })

        // Menus
        val menusProblems = mutableListOf<ConfigError>()
        val menus = MenuConfig.parse(ConfigNode(MENUS, menusYaml, "", menusProblems))
        errors.addAll(menusProblems.filter { it.isError })
        warnings.addAll(menusProblems.filterNot { it.isError })

        // Cosmetics — uses ShapeCache for shape definitions; all their problems are non-fatal
        val cosmeticsProblems = mutableListOf<ConfigError>()
        val parsed = CosmeticParser(shapeCache).parseAll(ConfigNode(COSMETICS, cosmeticsYaml, "", cosmeticsProblems))
        // Every cosmetic problem goes into warnings, whatever its isError flag.
        warnings.addAll(cosmeticsProblems + parsed.problems)

        if (errors.isNotEmpty()) {
            // Cosmetic problems never make the result Invalid on their own; those flagged as
            // errors are listed only when another file has already failed.
            return ValidationResult.Invalid(errors + warnings.filter { it.isError })
        }

        // The registry is built only once no fatal errors remain.
        val registry = CosmeticRegistry(parsed.cosmetics)
        return ValidationResult.Valid(
            LoadedConfig(
                settings,
                registry,
                messages,
                menus,
                warnings,
            ),
            warnings,
        )
    }

    /**
     * Writes each missing file from the bundled default; existing files are left untouched.
     */
    fun saveDefaults() {
        for (name in ALL_FILES) {
            val file = File(dataFolder, name)
            if (!file.exists()) {
                // With replace set to false, an existing file is never overwritten.
                plugin.saveResource(name, false)
            }
        }
    }

    /**
     * Parses the requested source file — bundled JAR default or saved data-folder copy.
     */
    private fun loadYaml(
        bundledDefaults: Boolean,
        errors: MutableList<ConfigError>,
        name: String,
    ): YamlConfiguration? = if (bundledDefaults) {
        // In bundled mode nothing is added to errors, so a missing resource yields Invalid with an
        // empty error list.
        bundled(name)
    } else {
        read(name, errors)
    }

    /**
     * Parses one saved file from disk, creating it from the bundled default if absent.
     * Returns null and records a fatal error if the file is not valid YAML or cannot be read.
     */
    private fun read(name: String, errors: MutableList<ConfigError>): YamlConfiguration? {
        val file = File(dataFolder, name)
        if (!file.exists()) {
            // A file absent from the data folder is first written from the bundled copy, then read
            // from disk.
            plugin.saveResource(name, false)
        }

        return try {
            YamlConfiguration().also { it.load(file) }
        } catch (e: InvalidConfigurationException) {
            // Keeps at most the first three non-blank lines of the parser message, joined with
            // spaces; a null message becomes "unknown".
            val detail = e.message?.lineSequence()?.filter { it.isNotBlank() }?.take(3)?.joinToString(" ")?.trim()
            errors.add(ConfigError(name, "", "YAML syntax error — ${detail ?: "unknown"}"))
            null
        } catch (e: IOException) {
            errors.add(ConfigError(name, "", "could not read file: ${e.message}"))
            null
        }
    }

    /** Parses one bundled default straight from the JAR; null only if the resource is missing. */
    private fun bundled(name: String): YamlConfiguration? =
        plugin.getResource(name)?.use {
            // Decoded explicitly as UTF-8, independent of the platform default charset.
            YamlConfiguration.loadConfiguration(it.reader(StandardCharsets.UTF_8))
        }
}
