package dev.brimedor.hanami.menu

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.bukkit.inventory.ItemStack

/** A chest-inventory GUI built once and redrawn by [refresh]. */
abstract class Menu(val viewer: Player) : InventoryHolder {

    private var cached: Inventory? = null
    private val buttons = HashMap<Int, MenuButton>()

    protected abstract fun title(): String
    protected abstract val size: Int

    /** Populate slots via [set] for every decorated and interactive slot. Called on open and refresh. */
    protected abstract fun render()

    fun set(slot: Int, button: MenuButton) {
        // Out-of-range slots are dropped without any error.
        if (slot in 0 until size) buttons[slot] = button
    }

    protected fun set(slot: Int, icon: ItemStack, onClick: (ClickType) -> Unit = {}) =
        set(slot, MenuButton(icon, onClick))

    /** Build the inventory and open it to the viewer. */
    open fun open() {
        // Always creates a new inventory, replacing any one created by getInventory.
        val inv = Bukkit.createInventory(this, size, title())
        cached = inv
        draw(inv)
        viewer.openInventory(inv)
    }

    /** Re-render in place without reopening. */
    fun refresh() {
        // Does nothing until an inventory exists, through open or getInventory.
        val inv = cached ?: return
        draw(inv)
    }

    private fun draw(inv: Inventory) {
        // Old buttons are cleared before render so slots left unset this time lose their click
        // handlers.
        buttons.clear()
        render()
        // The inventory is wiped after render, so slots render did not set end up empty.
        inv.clear()
        for ((slot, button) in buttons) inv.setItem(slot, button.icon)
    }

    /** Dispatch a click by raw slot. Called by [MenuListener]. */
    internal fun click(slot: Int, type: ClickType) {
        // Slots without a button ignore clicks.
        buttons[slot]?.onClick?.invoke(type)
    }

    /** Called when the menu's inventory is closed. */
    open fun onClose() {}

    /**
     * Created lazily and not drawn; it stays empty until refresh runs.
     */
    override fun getInventory(): Inventory =
        cached ?: Bukkit.createInventory(this, size, title()).also { cached = it }
}
