/*
 * Collects display settings for one ItemStack and applies them to its item meta in build(). The
 * setters only record values; build writes them, always hides attributes and enchantments, and
 * returns the same stack instance each time.
 */
package dev.brimedor.hanami.menu

import org.bukkit.Material
import org.bukkit.inventory.ItemFlag
import org.bukkit.inventory.ItemStack

/** Fluent builder for menu item icons. Text fields are legacy-formatted strings. */
class ItemBuilder(material: Material) {

    private val item = ItemStack(material)
    private var name: String? = null
    private val lore = ArrayList<String>()
    private var glow = false
    private var model: Int? = null

    fun name(legacy: String): ItemBuilder = apply { name = legacy }

    fun lore(lines: Collection<String>): ItemBuilder = apply { lore.addAll(lines) }

    /**
     * Passing false never clears an earlier true.
     */
    fun glow(enabled: Boolean = true): ItemBuilder = apply { if (enabled) glow = true }

    /**
     * A null value keeps whatever model data was set before.
     */
    fun customModelData(value: Int?): ItemBuilder = apply { if (value != null) model = value }

    fun build(): ItemStack {
        // With no meta, the stack comes back with none of the settings applied.
        val meta = item.itemMeta ?: return item
        name?.let { meta.setDisplayName(it) }
        if (lore.isNotEmpty()) meta.lore = lore
        model?.let { meta.setCustomModelData(it) }
        if (glow) meta.setEnchantmentGlintOverride(true)
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS)
        item.itemMeta = meta
        return item
    }
}
