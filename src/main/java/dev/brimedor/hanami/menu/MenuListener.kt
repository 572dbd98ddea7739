/*
 * Tracks which menu each player has open and cancels clicks and drags on menu inventories. Only
 * clicks in the menu's own top slots reach Menu.click. The map gains an entry on the open event
 * and loses it on close, quit or closeAll.
 */
package dev.brimedor.hanami.menu

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.inventory.InventoryOpenEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.entity.Player

/** Routes inventory events for [Menu]s through their button map. Cosmetic-agnostic. */
class MenuListener : Listener {

    /**
     * Keyed by player, so opening a new menu replaces the older entry.
     */
    private val open = HashMap<Player, Menu>()

    /** Snapshot of the currently open menus. */
    fun openMenus(): Collection<Menu> = open.values.toList()

    fun closeAll() {
        // A snapshot is iterated because closing fires close events that remove entries from the
        // map.
        openMenus().forEach { it.viewer.closeInventory() }
        open.clear()
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onClick(event: InventoryClickEvent) {
        val menu = event.inventory.holder as? Menu ?: return
        event.isCancelled = true // menus are read-only aside from buttons
        val slot = event.rawSlot
        // Raw slots below the top inventory's size belong to the menu. With size 27, raw slot 30
        // is the player's own inventory, so that click is cancelled but not dispatched.
        if (slot in 0 until event.inventory.size) {
            menu.click(slot, event.click)
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onDrag(event: InventoryDragEvent) {
        if (event.inventory.holder is Menu) event.isCancelled = true
    }

    @EventHandler
    fun onOpen(event: InventoryOpenEvent) {
        val menu = event.inventory.holder as? Menu ?: return
        open[menu.viewer] = menu
    }

    @EventHandler
    fun onClose(event: InventoryCloseEvent) {
        val menu = event.inventory.holder as? Menu ?: return
        // The identity check keeps a replaced menu's close from removing its replacement.
        if (open[menu.viewer] === menu) open.remove(menu.viewer)
        // onClose runs even when the map entry is kept.
        menu.onClose()
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        open.remove(event.player)
    }
}
