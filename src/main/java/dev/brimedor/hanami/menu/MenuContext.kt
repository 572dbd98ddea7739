package dev.brimedor.hanami.menu

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.config.MenuConfig
import dev.brimedor.hanami.config.MenuItem
import dev.brimedor.hanami.core.HanamiCore
import dev.brimedor.hanami.core.unlock.UnlockOperations
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import dev.brimedor.hanami.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

/** What the menu layer needs from the plugin: services plus cross-menu navigation. */
interface MenuContext {
    val core: HanamiCore
    val unlockOps: UnlockOperations
    /**
     * drawLayout takes the filler icon from here for '#' slots and hidden items.
     */
    val menus: MenuConfig

    /** Build an icon for a config item with placeholder tags applied. */
    fun icon(item: MenuItem, vararg tags: TagResolver): ItemStack

    /**
     * drawLayout calls this only for clicks on items whose action is not MenuAction.None.
     */
    fun clickSound(player: Player)

    fun openMain(player: Player)
    fun openCategory(player: Player, type: CosmeticType)
    fun openSettings(player: Player)
    fun openConfirm(player: Player, cosmetic: CosmeticDefinition, returnTo: CosmeticType)
}
