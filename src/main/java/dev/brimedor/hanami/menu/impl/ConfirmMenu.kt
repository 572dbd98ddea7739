/*
 * Shows a confirmation screen for buying one cosmetic and carries out the purchase. Rendering
 * draws the configured layout, then fills every content slot with a showcase of the cosmetic. The
 * title and items get tags for the cosmetic name, its price and the viewer's balance. Confirm runs
 * buy and then reopens the category, Cancel only reopens it, and other actions go to shared
 * navigation.
 */
package dev.brimedor.hanami.menu.impl

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.config.MenuAction
import dev.brimedor.hanami.core.Messenger.Companion.parsedTag
import dev.brimedor.hanami.core.Messenger.Companion.tag
import dev.brimedor.hanami.core.unlock.EconomyProvider
import dev.brimedor.hanami.core.unlock.PurchaseResult
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import dev.brimedor.hanami.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import dev.brimedor.hanami.menu.ItemBuilder
import dev.brimedor.hanami.menu.LayoutDrawing
import dev.brimedor.hanami.menu.Menu
import dev.brimedor.hanami.menu.MenuContext
import dev.brimedor.hanami.menu.drawLayout
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

/** Asks the viewer to confirm buying a cosmetic; confirming or cancelling returns to the
 *  [returnTo] category menu. */
class ConfirmMenu(
    viewer: Player,
    override val context: MenuContext,
    private val cosmetic: CosmeticDefinition,
    private val returnTo: CosmeticType,
) : Menu(viewer), LayoutDrawing {

    private val core get() = context.core

    override val layout get() = context.menus.confirm
    override val size get() = layout.size

    override fun title(): String = context.legacyTitle(layout.title, *tags())

    /**
     * A cosmetic with no unlock price shows as 0.0. Without an economy provider the raw Double is
     * printed, so 250 becomes "250.0", and the balance shows "-".
     */
    override fun tags(): Array<TagResolver> = arrayOf(
        parsedTag("cosmetic", cosmetic.displayName),
        tag("price", core.economy?.format(cosmetic.unlock.price ?: 0.0) ?: (cosmetic.unlock.price ?: 0.0).toString()),
        tag(
            "balance",
            core.economy?.let { eco -> eco.format(eco.balance(viewer)) } ?: "-",
        ),
    )

    override fun render() {
        // Layout buttons are drawn first, and the loop at the end of render places the showcase
        // into the content slots afterward.
        drawLayout(viewer) { slot, button -> set(slot, button) }

        // Decorate every content slot with the cosmetic being confirmed.
        val m = core.messenger
        // One showcase item is built and reused for every content slot.
        val showcase = ItemBuilder(cosmetic.icon.material)
            .name(m.legacyItemText(cosmetic.displayName))
            .lore(cosmetic.lore.map { m.legacyItemText(it) })
            .customModelData(cosmetic.icon.customModelData)
            .glow(cosmetic.icon.glow)
            .build()
        for (slot in layout.contentSlots) set(slot, showcase)
    }

    override fun onAction(action: MenuAction, click: ClickType) {
        when (action) {
            MenuAction.Confirm -> {
                buy()
                // The category reopens whatever the purchase outcome was. The chat message sent by
                // buy is the only feedback the viewer gets.
                context.openCategory(viewer, returnTo)
            }
            MenuAction.Cancel -> context.openCategory(viewer, returnTo)
            else -> context.navigate(viewer, action)
        }
    }

    private fun buy() {
        val m = core.messenger
        val economy = core.economy
        val cosmeticTag = parsedTag("cosmetic", cosmetic.displayName)

        // Formats through the economy when one exists and falls back to plain toString otherwise,
        // so 12.5 becomes "12.5".
        fun money(economy: EconomyProvider?, amount: Double): String =
            economy?.format(amount) ?: amount.toString()

        when (val result = core.unlockOps.purchase(viewer, cosmetic)) {
            is PurchaseResult.Success -> {
                // Reports the price carried by the result rather than the configured one.
                // Equipping happens only on this branch, after the message.
                m.send(viewer, "purchase.success", cosmeticTag, tag("price", money(economy, result.price)))
                core.cosmetics.equip(viewer, cosmetic)
            }
            is PurchaseResult.InsufficientFunds -> m.send(
                viewer, "purchase.insufficient-funds",
                tag("price", money(economy, result.price)),
                tag("balance", money(economy, result.balance)),
            )
            is PurchaseResult.Failed -> m.send(viewer, "purchase.failed", tag("reason", result.reason))
            PurchaseResult.Cancelled -> m.send(viewer, "unlock.cancelled")
            PurchaseResult.AlreadyOwned -> m.send(viewer, "equip.already", cosmeticTag)
            // A missing economy and a cosmetic that is not for sale give the same message.
            PurchaseResult.NoEconomy, PurchaseResult.NotForSale -> m.send(viewer, "purchase.unavailable")
            PurchaseResult.ProfileLoading -> m.send(viewer, "profile.loading")
        }
    }
}
