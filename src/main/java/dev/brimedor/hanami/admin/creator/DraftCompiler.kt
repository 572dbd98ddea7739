package dev.brimedor.hanami.admin.creator

import dev.brimedor.hanami.config.ConfigNode
import dev.brimedor.hanami.config.CosmeticParser
import dev.brimedor.hanami.config.ValidationResult
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import dev.brimedor.hanami.math.shape.ShapeCache
import org.bukkit.configuration.file.YamlConfiguration

/**
 * Turns a [CosmeticDraft] into a live [CosmeticDefinition] by running the YAML
 * we'd write through [CosmeticParser] - the very parser that processes
 * `cosmetics.yml`. The preview therefore can never drift from the real loader:
 * it is the loader.
 */
class DraftCompiler(private val shapes: ShapeCache) {

    fun compile(draft: CosmeticDraft): ValidationResult<CosmeticDefinition> {
        val yaml = YamlConfiguration().apply {
            // Nested under `cosmetics` so the parser sees the same path as an entry read from the
            // file.
            createSection("cosmetics").createSection(draft.id, draft.toYaml())
        }
        val root = ConfigNode("cosmetics.yml", yaml, "", mutableListOf())
        // If the section can't be found, the result is Invalid with no messages.
        val cosmetics = root.node("cosmetics") ?: return ValidationResult.Invalid(emptyList())
        return CosmeticParser(shapes).parse("cosmetics.yml", draft.id, cosmetics)
    }
}
