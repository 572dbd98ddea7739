package dev.brimedor.hanami.menu

import dev.brimedor.hanami.config.MenuAction
import dev.brimedor.hanami.config.MenuItem
import dev.brimedor.hanami.config.MenuLayout
import dev.brimedor.hanami.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import org.bukkit.event.inventory.ClickType

/** Shared drawing frame for layout-based menus: fills the grid and routes actions. */
interface LayoutDrawing {
    /**
     * Each row string maps to nine inventory slots. Characters pick an item, '#' places filler,
     * and ' ' or the content char is skipped.
     */
    val layout: MenuLayout
    val context: MenuContext

    /** Tags applied to every rendered item. */
    fun tags(): Array<TagResolver> = emptyArray()

    /** Extra tags for one item. */
    fun tagsFor(item: MenuItem): Array<TagResolver> = emptyArray()

    /** Whether an item should render. Hidden items show as filler. */
    fun isVisible(item: MenuItem): Boolean = true

    /** Handle an action triggered by clicking an item. */
    fun onAction(action: MenuAction, click: ClickType)
}
