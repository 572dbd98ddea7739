/*
 * Builds a MenuConfig from a ConfigNode tree: parse reads the filler item, the cosmetic lore
 * lists, the category display names and the click sound, then runs parseLayout for each of the
 * four menus. parseLayout checks the row count and row width, the content-char, the item keys and
 * any layout characters with no item, and reports problems through node.error. It then clamps the
 * rows for rendering. parseItem resolves each item's material, action and optional fields. Missing
 * sections fall back to defaults instead of stopping the parse.
 */
package dev.brimedor.hanami.config

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import org.bukkit.Material

/**
 * Menu configuration. Each [MenuLayout] is a `layout:` list of 9-character strings where each
 * character is a slot's purpose: a key in `items`, `#`, a space, or the layout's `content-char`
 * for the slots its content fills.
 */
data class MenuConfig(
    val filler: MenuItem,
    val main: MenuLayout,
    val category: MenuLayout,
    val settings: MenuLayout,
    val confirm: MenuLayout,
    val cosmeticLore: CosmeticLore,
    val categoryNames: Map<CosmeticType, String>,
    val clickSound: String?,
) {
    companion object {
        fun parse(root: ConfigNode): MenuConfig {
            // Without a filler node, the filler is a gray stained glass pane named " " with no
            // lore and no action.
            val filler = root.node("filler", true)
                ?.let { parseItem(it, requireAction = false) }
                ?: MenuItem(Material.GRAY_STAINED_GLASS_PANE, " ", emptyList(), null, false, MenuAction.None)

            // Lore lists are read from category.cosmetic-lore; a missing list, or a missing
            // section, becomes an empty list.
            val lore = root.node("category")?.node("cosmetic-lore")
            val cosmeticLore = CosmeticLore(
                equipped = lore?.stringList("equipped") ?: emptyList(),
                unlocked = lore?.stringList("unlocked") ?: emptyList(),
                locked = lore?.stringList("locked") ?: emptyList(),
                purchasable = lore?.stringList("purchasable") ?: emptyList(),
            )

            val names = root.node("category-names")

            // Every CosmeticType gets a name; without an entry under category-names its id is used
            // with the first letter uppercased, so an id "hat" becomes "Hat". A blank click-sound
            // counts as none.
            return MenuConfig(
                filler = filler,
                main = parseLayout(root, "main", requireContent = false),
                category = parseLayout(root, "category", requireContent = true),
                settings = parseLayout(root, "settings", requireContent = false),
                confirm = parseLayout(root, "confirm", requireContent = false),
                cosmeticLore = cosmeticLore,
                categoryNames = CosmeticType.entries.associateWith { type ->
                    names?.string(type.id) ?: type.id.replaceFirstChar { it.uppercase() }
                },
                clickSound = root.string("click-sound")?.takeIf { it.isNotBlank() },
            )
        }

        private fun parseLayout(root: ConfigNode, key: String, requireContent: Boolean): MenuLayout {
            // A missing layout section yields one empty row titled with the section key, with no
            // items and no content char.
            val node = root.node(key, true) ?: return MenuLayout(
                title = key,
                rows = listOf("         "),
                items = emptyMap(),
                contentChar = null,
            )

            val rows = node.stringList("layout")
            // Valid layouts have 1 to 6 rows, and each row must be exactly 9 characters.
            if (rows.isEmpty() || rows.size > 6) {
                node.error("layout", "expected between 1 and 6 rows, got ${rows.size}")
            }
            rows.forEachIndexed { index, row ->
                if (row.length != 9) {
                    node.error(
                        "layout[$index]",
                        "each row must be exactly 9 characters, \"$row\" has ${row.length}",
                    )
                }
            }

            // singleOrNull treats a blank or multi-character value as absent, so "ab" gives null
            // and is reported below when content is required.
            val contentChar = node.string("content-char")?.singleOrNull()
            if (requireContent && contentChar == null) {
                node.error("content-char", "expected a single character marking content slots")
            }

            val itemsNode = node.node("items")
            // Item keys must be single characters; a key like "ab" is reported and skipped, and
            // the other keys are still parsed.
            val items: Map<Char, MenuItem> = itemsNode?.keys().orEmpty().mapNotNull { keyName ->
                val char = keyName.singleOrNull()
                if (char == null) {
                    itemsNode?.error(keyName, "item keys must be a single character")
                    return@mapNotNull null
                }
                itemsNode?.node(keyName)?.let { char to parseItem(it, requireAction = true) }
            }.toMap()

            // Report every character in the layout rows that has no matching item.
            val used = rows.joinToString("").toSet()
            // The filler char, the empty char and the content char are always allowed, so only
            // characters outside these and outside items are reported.
            val defined = items.keys + MenuLayout.FILLER_CHAR + MenuLayout.EMPTY_CHAR + listOfNotNull(contentChar)
            (used - defined).forEach { char ->
                node.error("layout", "character '$char' is used but has no entry under items")
            }

            // Clamp to at most 6 rows of exactly 9 characters for rendering.
            val safeLayout = rows.take(6).map { it.padEnd(9).take(9) }.ifEmpty { listOf("         ") }

            // The clamped rows are used even after errors were reported, so a 7-character row
            // gains two trailing spaces. The title falls back to the section key.
            return MenuLayout(
                title = node.string("title", key),
                rows = safeLayout,
                items = items,
                contentChar = contentChar,
            )
        }

        private fun parseItem(node: ConfigNode, requireAction: Boolean): MenuItem {
            // A name that doesn't match, or that matches a non-item material, is reported. In that
            // case, and when material is absent, PAPER is used.
            val material = node.string("material")?.let { raw ->
                Material.matchMaterial(raw)?.takeIf { it.isItem }
                    ?: null.also { node.error("material", "unknown item \"$raw\"") }
            } ?: run {
                // When the key exists but failed to resolve, the error above has already been
                // reported, so no second error is added here.
                if (!node.has("material")) node.error("material", "missing required item")
                Material.PAPER
            }

            // An unknown action is reported and becomes None, and an absent action is None too.
            val action = node.string("action")?.let { raw ->
                MenuAction.parse(raw) ?: MenuAction.None.also {
                    node.error(
                        "action",
                        "unknown action \"$raw\" (expected one of: ${MenuAction.NAMES.joinToString()})",
                    )
                }
            } ?: MenuAction.None

            // Items with a decoration key are exempt from this warning. The filler passes
            // requireAction false, so it never warns.
            if (requireAction && !node.has("action") && !node.has("decoration")) {
                node.warn(
                    "action",
                    "no action set; the item will do nothing (set `action: none` to silence this)",
                )
            }

            return MenuItem(
                material = material,
                name = node.string("name", " "),
                lore = node.stringList("lore"),
                customModelData = if (node.has("custom-model-data")) {
                    // Read only when the key is present, with a default of 0 and the range
                    // 0..Int.MAX_VALUE. An absent key gives null.
                    node.int("custom-model-data", 0, 0..Int.MAX_VALUE)
                } else {
                    null
                },
                glow = node.bool("glow", false),
                action = action,
            )
        }
    }
}
