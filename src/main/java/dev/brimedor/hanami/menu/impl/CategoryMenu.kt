/*
 * Shows one cosmetic type's registry entries as a paged grid over the category layout. Rendering
 * first draws the layout's fixed items, hiding page buttons with nowhere to go and the unequip
 * button when nothing of the type is equipped, then fills the content slots with the current page.
 * Each cosmetic button captures the equipped flag and ownership seen when it was built. A click
 * acts on that captured state and then refreshes the menu, except when a purchase confirmation
 * opens. Layout actions turn pages, unequip the category, or fall through to the context's shared
 * navigation.
 */
package dev.brimedor.hanami.menu.impl

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.command.HanamiCommands
import dev.brimedor.hanami.config.MenuAction
import dev.brimedor.hanami.config.MenuItem
import dev.brimedor.hanami.config.MenuLayout
import dev.brimedor.hanami.core.EquipResult
import dev.brimedor.hanami.core.HanamiCore
import dev.brimedor.hanami.core.Messenger
import dev.brimedor.hanami.core.UnequipResult
import dev.brimedor.hanami.core.unlock.Ownership
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import dev.brimedor.hanami.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import dev.brimedor.hanami.menu.ItemBuilder
import dev.brimedor.hanami.menu.LayoutDrawing
import dev.brimedor.hanami.menu.MenuButton
import dev.brimedor.hanami.menu.MenuContext
import dev.brimedor.hanami.menu.PaginatedMenu
import dev.brimedor.hanami.menu.drawLayout
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

/**
 * One category's cosmetics, paged across [dev.brimedor.hanami.config.MenuConfig.category].
 * A left click equips, unequips or offers a purchase; a right click previews.
 */
class CategoryMenu(
    viewer: Player,
    override val context: MenuContext,
    private val type: CosmeticType,
) : PaginatedMenu<CosmeticDefinition>(viewer), LayoutDrawing {

    private val core: HanamiCore get() = context.core

    override val layout: MenuLayout get() = context.menus.category

    override val size: Int get() = layout.size

    override val contentSlots: List<Int> get() = layout.contentSlots

    /**
     * A type missing from categoryNames falls back to its id, so titles and messages always have a
     * name.
     */
    private val categoryName: String get() = context.menus.categoryNames[type] ?: type.id

    override fun entries(): List<CosmeticDefinition> = core.registry.ofType(type)

    override fun title(): String = context.legacyTitle(layout.title, *tags())

    /**
     * page is zero-based, so index 2 of 3 pages shows as page 3 of 3.
     */
    override fun tags(): Array<TagResolver> = arrayOf(
        Messenger.tag("category", categoryName),
        Messenger.tag("page", page + 1),
        Messenger.tag("pages", pageCount),
    )

    /**
     * Page buttons show only when there is a page to turn to, and the
     * unequip button only while something of this category is equipped.
     * @param item the layout item.
     * @return whether the item is drawn.
     */
    override fun isVisible(item: MenuItem): Boolean = when (item.action) {
        MenuAction.PreviousPage -> hasPrevious
        MenuAction.NextPage -> hasNext
        // No loaded profile counts as nothing equipped, so the button stays hidden.
        MenuAction.UnequipCategory -> core.profiles[viewer]?.equippedId(type) != null
        else -> true
    }

    override fun render() {
        // The layout is drawn before the page, so for any slot both use, the page's set call comes
        // last.
        drawLayout(viewer) { slot, button -> set(slot, button) }
        renderPage()
    }

    /**
     * [dev.brimedor.hanami.config.CosmeticLore] picks the state tail (equipped/unlocked/purchasable/locked);
     * the entry's own lore always leads.
     * @param entry the entry to represent.
     * @return the [MenuButton] for [entry].
     */
    override fun button(entry: CosmeticDefinition): MenuButton {
        val profile = core.profiles[viewer]
        val equipped = profile?.equippedId(type) == entry.id
        val ownership = core.unlocks.ownership(viewer, entry, profile)

        val lore = context.menus.cosmeticLore
        val messenger = core.messenger
        // Only a purchasable entry gets a price; in every other state the price placeholder
        // renders as an empty string.
        val priceRaw = (ownership as? Ownership.Purchasable)?.let { formatPrice(it.price) } ?: ""
        // The price tag is built once and shared by every line of the icon.
        val priceTag = Messenger.tag("price", priceRaw)
        // Equipped is tested before ownership, so an owned cosmetic that is equipped shows the
        // equipped lore, not the unlocked lore.
        val stateLines = when {
            equipped -> lore.equipped
            ownership is Ownership.Owned -> lore.unlocked
            ownership is Ownership.Purchasable -> lore.purchasable
            else -> lore.locked
        }

        // An equipped entry always glows, even when its icon config has glow off; the price tag
        // reaches lore lines but not the name.
        val icon = ItemBuilder(entry.icon.material)
            .name(messenger.legacyItemText(entry.displayName))
            .lore((entry.lore + stateLines).map { messenger.legacyItemText(it, priceTag) })
            .customModelData(entry.icon.customModelData)
            .glow(equipped || entry.icon.glow)
            .build()

        // The flags are captured now; if the state changes before the click, the click still
        // follows the values from this render.
        return MenuButton(icon) { click -> onCosmeticClick(entry, click, equipped, ownership) }
    }

    // Acts on the state the button was built with.
    private fun onCosmeticClick(entry: CosmeticDefinition, click: ClickType, equipped: Boolean, ownership: Ownership) {
        context.clickSound(viewer)
        val name = Messenger.parsedTag("cosmetic", entry.displayName)

        // Right click previews in any state, even locked; the inventory closes first, and the
        // message key picks emote, projectile or third-person wording by type.
        if (click.isRightClick) {
            viewer.closeInventory()
            core.cosmetics.preview(viewer, entry, HanamiCommands.PREVIEW_SECONDS)
            val key = when (type) {
                CosmeticType.EMOTE -> "preview.start"
                CosmeticType.PROJECTILE -> "preview.start-projectile"
                else -> "preview.start-third-person"
            }
            core.messenger.send(viewer, key, name, Messenger.tag("seconds", HanamiCommands.PREVIEW_SECONDS))
            // Returns before the refresh, since the inventory is already closed.
            return
        }

        when {
            // Results not named below send no message but still reach the refresh.
            equipped -> when (core.cosmetics.unequip(viewer, type)) {
                is UnequipResult.Unequipped -> core.messenger.send(viewer, "unequip.success", name)
                UnequipResult.Cancelled -> core.messenger.send(viewer, "unequip.cancelled", Messenger.tag("type", categoryName))
                else -> {}
            }
            ownership is Ownership.Owned -> when (core.cosmetics.equip(viewer, entry)) {
                is EquipResult.Equipped -> core.messenger.send(viewer, "equip.success", name)
                EquipResult.Cancelled -> core.messenger.send(viewer, "equip.cancelled", name)
                EquipResult.ProfileLoading -> core.messenger.send(viewer, "profile.loading")
                else -> {}
            }
            ownership is Ownership.Purchasable -> {
                context.openConfirm(viewer, entry, type)
                // Returns early so refresh does not run after the confirm screen has been opened.
                return
            }
            else -> core.messenger.send(viewer, "equip.locked", name)
        }
        // Rebuilds the buttons so icons and captured state match what the click just changed.
        refresh()
    }

    override fun onAction(action: MenuAction, click: ClickType) {
        when (action) {
            // goTo clamps the page and does nothing when it would not change, so a click past the
            // first or last page is ignored.
            MenuAction.PreviousPage -> goTo(page - 1)
            MenuAction.NextPage -> goTo(page + 1)
            MenuAction.UnequipCategory -> {
                // A failed or cancelled unequip sends no message here, unlike a click on the
                // equipped cosmetic, but the menu still refreshes.
                if (core.cosmetics.unequip(viewer, type) is UnequipResult.Unequipped) {
                    // The category name goes under the cosmetic placeholder, so the success
                    // message names the whole category.
                    core.messenger.send(viewer, "unequip.success", Messenger.parsedTag("cosmetic", categoryName))
                }
                refresh()
            }
            // Every other action goes through the shared navigation.
            else -> context.navigate(viewer, action)
        }
    }

    /**
     * Without an economy the raw Double is shown, so a price of 250 reads as 250.0.
     */
    private fun formatPrice(price: Double): String = core.economy?.format(price) ?: price.toString()
}
