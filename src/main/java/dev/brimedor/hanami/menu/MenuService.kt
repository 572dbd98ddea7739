/*
 * Ties the inventory menus to the plugin. enable registers one MenuListener with the server and
 * asks the core to close every open menu on each reload, and disable closes them again. The
 * service is also the MenuContext that every screen receives, so screens reach the core, the
 * unlock operations, the menu config, icon building and the click sound through it. Each open call
 * builds a fresh screen object for the player and opens it.
 */
package dev.brimedor.hanami.menu

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.config.MenuConfig
import dev.brimedor.hanami.config.MenuItem
import dev.brimedor.hanami.core.HanamiCore
import dev.brimedor.hanami.core.unlock.UnlockOperations
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import dev.brimedor.hanami.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import dev.brimedor.hanami.menu.impl.CategoryMenu
import dev.brimedor.hanami.menu.impl.ConfirmMenu
import dev.brimedor.hanami.menu.impl.MainMenu
import dev.brimedor.hanami.menu.impl.SettingsMenu
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

/**
 * The inventory-menu subsystem. Registers the [MenuListener], closes open
 * menus on reload and disable, and opens the individual screens.
 */
class MenuService(override val core: HanamiCore) : MenuContext {

    /**
     * The one listener instance: enable registers it, and both the reload hook and disable call
     * closeAll on this same object.
     */
    val listener = MenuListener()

    /** The unlock operations of the core. */
    override val unlockOps: UnlockOperations
        get() = core.unlockOps

    /** The menu config. */
    override val menus: MenuConfig
        get() = core.config.menus

    fun enable() {
        core.plugin.server.pluginManager.registerEvents(listener, core.plugin)
        // Runs on every later reload of the core, closing each menu the listener holds.
        core.onReload { listener.closeAll() }
    }

    fun disable() {
        listener.closeAll()
    }

    /** An item for a menu slot, with the given placeholders merged in. */
    override fun icon(item: MenuItem, vararg tags: TagResolver): ItemStack =
        ItemBuilder(item.material)
            .name(core.messenger.legacyItemText(item.name, *tags))
            .lore(item.lore.map { core.messenger.legacyItemText(it, *tags) })
            .customModelData(item.customModelData)
            .glow(item.glow)
            .build()

    override fun clickSound(player: Player) {
        // With no sound configured the click is silent; otherwise it plays at the player's own
        // location with volume 0.6 and pitch 1.6.
        val sound = menus.clickSound ?: return
        player.playSound(player.location, sound, 0.6f, 1.6f)
    }

    override fun openMain(player: Player) {
        MainMenu(player, this).open()
    }

    override fun openCategory(player: Player, type: CosmeticType) {
        CategoryMenu(player, this, type).open()
    }

    override fun openSettings(player: Player) {
        SettingsMenu(player, this).open()
    }

    override fun openConfirm(player: Player, cosmetic: CosmeticDefinition, returnTo: CosmeticType) {
        // returnTo is handed to the confirm screen; CategoryMenu passes its own type here.
        ConfirmMenu(player, this, cosmetic, returnTo).open()
    }
}
