/*
 * Walks each layout row character by character and hands a button for each drawn slot to place.
 * Empty and content characters are skipped so the caller can fill them. Filler characters and
 * hidden items get the filler icon, and characters with no item mapping leave the slot empty.
 */
package dev.brimedor.hanami.menu

import dev.brimedor.hanami.config.MenuAction
import dev.brimedor.hanami.config.MenuLayout
import org.bukkit.entity.Player

/** Draws the layout grid through [place]: renders layout items with tags and routes click actions. */
fun LayoutDrawing.drawLayout(viewer: Player, place: (slot: Int, button: MenuButton) -> Unit) {
    val filler = context.icon(context.menus.filler)
    layout.rows.forEachIndexed { row, line ->
        line.forEachIndexed { col, c ->
            val slot = row * 9 + col
            when {
                c == MenuLayout.EMPTY_CHAR -> Unit
                // This is checked only when a content character is set.
                layout.contentChar != null && c == layout.contentChar -> Unit
                c == MenuLayout.FILLER_CHAR -> place(slot, MenuButton(filler))
                else -> {
                    val item = layout.items[c] ?: return@forEachIndexed
                    if (!isVisible(item)) {
                        place(slot, MenuButton(filler))
                        return@forEachIndexed
                    }
                    val icon = context.icon(item, *tags(), *tagsFor(item))
                    // The click sound plays only for actions other than None, but onAction still
                    // runs on every click.
                    place(slot, MenuButton(icon) { click ->
                        if (item.action != MenuAction.None) context.clickSound(viewer)
                        onAction(item.action, click)
                    })
                }
            }
        }
    }
}
