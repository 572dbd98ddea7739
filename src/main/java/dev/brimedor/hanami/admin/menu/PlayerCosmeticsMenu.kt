/*
 * Builds an admin inventory view of one target player's cosmetics, paged over registry entries and
 * optionally narrowed to one type. Each entry becomes a button whose lore is drawn from the
 * target's profile when rendered, and whose click grants, revokes, equips or unequips it. Grant
 * and revoke complete through futures and call refresh in their callbacks, while equip and unequip
 * run directly and refresh right after. The bottom row holds a back button, type tabs that reopen
 * the menu through the admin service, and paging buttons that call goTo.
 */
package dev.brimedor.hanami.admin.menu

import dev.brimedor.hanami.admin.AdminService
import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.core.EquipResult
import dev.brimedor.hanami.core.HanamiCore
import dev.brimedor.hanami.core.Messenger
import dev.brimedor.hanami.core.UnequipResult
import dev.brimedor.hanami.core.unlock.GrantResult
import dev.brimedor.hanami.core.unlock.RevokeResult
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import dev.brimedor.hanami.menu.MenuButton
import dev.brimedor.hanami.menu.PaginatedMenu
import java.util.logging.Level
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

/**
 * One player's cosmetics: every cosmetic, or the same menu narrowed to a single type.
 * Left-click gives the cosmetic, right-click revokes it, shift-clicks put it on or take it off.
 */
public class PlayerCosmeticsMenu(
    viewer: Player,
    private val admin: AdminService,
    private val target: Player,
    private val filter: CosmeticType?,
) : PaginatedMenu<CosmeticDefinition>(viewer) {

    /**
     * Six rows: the top five show entries and the last row, slots 45 to 53, holds the controls.
     */
    override val size: Int = 54

    /**
     * Slots 0 to 44, so each page shows up to 45 cosmetics.
     */
    override val contentSlots: List<Int> = (0 until 45).toList()

    private val core: HanamiCore
        get() = admin.core

    override fun title(): String {
        // The page is zero-based, so the first page shows as "1/…".
        val narrowed = filter?.let(admin::typeName) ?: "All"
        return admin.title("<#b8485f>花</#b8485f> <#3d3437>${target.name} <#8a7a7f>· $narrowed (${page + 1}/$pageCount)")
    }

    /**
     * A null filter lists the whole registry.
     */
    override fun entries(): List<CosmeticDefinition> =
        filter?.let { core.registry.ofType(it) } ?: core.registry.all

    override fun button(entry: CosmeticDefinition): MenuButton {
        val profile = core.profiles.get(target)
        // With no loaded profile, the equipped id is null and never matches, so nothing shows as
        // worn.
        val equipped = profile?.equippedId(entry.type) == entry.id
        // The "== true" check turns a missing profile into false rather than null.
        val granted = profile?.hasUnlocked(entry.id) == true
        val owned = core.unlocks.isUnlocked(target, entry, profile)
        // The order matters: an explicit grant wins over free and permission ownership, so the
        // permission line shows only when the first two checks fail.
        val how = when {
            granted -> "<#a8e6a1>✔ Owned <#6b5b60>(granted or bought)"
            entry.unlock.default -> "<#a8e6a1>✔ Owned <#6b5b60>(free for everyone)"
            owned -> "<#a8e6a1>✔ Owned <#6b5b60>(by permission)"
            else -> "<#d98c8c>✘ Not owned"
        }
        val lore = mutableListOf("<#6b5b60>${admin.typeName(entry.type)} · ${entry.id.value}", how)
        if (equipped) lore.add("<#ffd1dc>★ Currently wearing")
        lore.add("")
        lore.add("<#9c8a8f>Left-click <#6b5b60>› <#f3d1d9>give")
        // The revoke hint appears only for granted entries, yet a right-click still calls revoke
        // and reports NotGranted otherwise.
        if (granted) lore.add("<#9c8a8f>Right-click <#6b5b60>› <#f3d1d9>revoke")
        lore.add(if (equipped) "<#9c8a8f>Shift-right <#6b5b60>› <#f3d1d9>take it off" else "<#9c8a8f>Shift-left <#6b5b60>› <#f3d1d9>put it on")
        val item = admin.item(entry.icon.material, entry.displayName, lore, equipped)
        // The equipped state is captured at render time, so clicks act on that snapshot until the
        // next refresh.
        return MenuButton(item) { click -> onClick(entry, click, equipped) }
    }

    private fun onClick(entry: CosmeticDefinition, click: ClickType, equipped: Boolean) {
        // The target may have logged off since the render, so the viewer is sent back to the
        // player list instead.
        if (!target.isOnline) {
            admin.openPlayers(viewer)
            return
        }
        val messenger = core.messenger
        // These tags fill the cosmetic and player placeholders in every message below.
        val about = arrayOf(
            Messenger.parsedTag("cosmetic", entry.displayName),
            Messenger.tag("player", target.name),
        )
        when (click) {
            ClickType.LEFT -> if (allowed("hanami.command.give")) {
                // Whatever the outcome, the callback redraws the menu so the ownership lore is up
                // to date.
                core.unlockOps.grant(target, entry).thenAccept { granted ->
                    when (granted) {
                        GrantResult.Granted -> {
                            messenger.send(viewer, "unlock.give-success", *about)
                            messenger.send(target, "unlock.received", *about)
                        }
                        GrantResult.AlreadyOwned -> messenger.send(viewer, "unlock.give-already", *about)
                        GrantResult.Cancelled -> messenger.send(viewer, "unlock.cancelled")
                        is GrantResult.Failed -> failed(granted.error)
                    }
                    refresh()
                }
            }
            ClickType.RIGHT -> if (allowed("hanami.command.revoke")) {
                core.unlockOps.revoke(target, entry).thenAccept { revoked ->
                    when (revoked) {
                        RevokeResult.Revoked -> messenger.send(viewer, "unlock.revoke-success", *about)
                        RevokeResult.NotGranted -> messenger.send(viewer, "unlock.revoke-missing", *about)
                        is RevokeResult.Failed -> failed(revoked.error)
                    }
                    refresh()
                }
            }
            // This acts only if the snapshot shows the cosmetic is not worn, and results other
            // than the three handled pass silently.
            ClickType.SHIFT_LEFT -> if (!equipped && allowed("hanami.command.equip.others")) {
                when (core.cosmetics.equip(target, entry, true)) {
                    is EquipResult.Equipped -> {
                        messenger.send(target, "equip.success", *about)
                        messenger.send(viewer, "equip.other", *about)
                    }
                    EquipResult.Cancelled -> messenger.send(viewer, "equip.cancelled", *about)
                    EquipResult.ProfileLoading -> messenger.send(viewer, "profile.loading")
                    else -> {}
                }
                refresh()
            }
            ClickType.SHIFT_RIGHT -> if (equipped && allowed("hanami.command.equip.others")) {
                // The type's slot is cleared, and only a successful unequip sends a message.
                if (core.cosmetics.unequip(target, entry.type) is UnequipResult.Unequipped) {
                    messenger.send(viewer, "admin.unequipped-other", *about)
                }
                refresh()
            }
            else -> return
        }
    }

    /**
     * Tells the viewer about a missing permission as a side effect, so callers only need to test
     * the result.
     */
    private fun allowed(permission: String): Boolean {
        if (viewer.hasPermission(permission)) return true
        core.messenger.send(viewer, "command.no-permission")
        return false
    }

    /**
     * Logs the storage error in full but shows the viewer only a generic error message.
     */
    private fun failed(error: Throwable) {
        core.plugin.logger.log(Level.SEVERE, "Storage error while changing an unlock", error)
        core.messenger.send(viewer, "command.error")
    }

    override fun render() {
        val filler = admin.filler
        // Filler is laid down first, so control slots with no button, such as 52 and 53 on the
        // first or last page, stay filled.
        for (slot in 45 until 54) set(slot, filler)

        renderPage()

        set(45, admin.item(Material.ARROW, "<#f3d1d9>Back to players")) { admin.openPlayers(viewer) }

        // A null type is the "All" tab.
        tab(46, null, Material.NETHER_STAR)
        tab(47, CosmeticType.TRAIL, Material.PINK_PETALS)
        tab(48, CosmeticType.AURA, Material.SPORE_BLOSSOM)
        tab(49, CosmeticType.WINGS, Material.FEATHER)
        tab(50, CosmeticType.PROJECTILE, Material.ARROW)
        tab(51, CosmeticType.EMOTE, Material.FIREWORK_STAR)

        if (hasPrevious) set(52, admin.item(Material.SPECTRAL_ARROW, "<#f3d1d9>Previous page")) { goTo(page - 1) }
        if (hasNext) set(53, admin.item(Material.SPECTRAL_ARROW, "<#f3d1d9>Next page")) { goTo(page + 1) }
    }

    private fun tab(slot: Int, type: CosmeticType?, material: Material) {
        // For the "All" tab, null matches a null filter.
        val current = type == filter
        val label = type?.let(admin::typeName) ?: "All cosmetics"
        set(slot, admin.item(material, if (current) "<#ffd1dc>› $label" else "<#9c8a8f>$label", glow = current)) {
            // Clicking the active tab does nothing. Any other tab opens a new menu with that
            // filter.
            if (!current) admin.openPlayer(viewer, target, type)
        }
    }
}
