/*
 * Lists every online player as a clickable head in a 54-slot paginated menu, with a bottom row for
 * navigation. Each head's lore shows how many registered cosmetics the player has unlocked and
 * what they currently wear, and clicking a head opens that player's management screen through
 * AdminService.
 */
package dev.brimedor.hanami.admin.menu

import dev.brimedor.hanami.admin.AdminService
import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.menu.MenuButton
import dev.brimedor.hanami.menu.PaginatedMenu
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player

/** All online players — pick one to manage their unlocks and outfit. */
class PlayerListMenu(viewer: Player, private val admin: AdminService) : PaginatedMenu<Player>(viewer) {

    override val size = 54
    /**
     * Slots 0–44 are the top five rows; the bottom row (45–53) is kept for the controls that
     * render places.
     */
    override val contentSlots = (0..44).toList()

    /**
     * page is zero-based, so the first of three pages reads "(1/3)".
     */
    override fun title() = admin.title("<#b8485f>花</#b8485f> <#3d3437>Players <#8a7a7f>(${page + 1}/${pageCount})")

    override fun entries() = Bukkit.getOnlinePlayers().sortedBy { it.name.lowercase() }

    override fun button(entry: Player): MenuButton {
        val core = admin.core
        val profile = core.profiles.get(entry)
        // A type is listed only if the profile exists, has an equipped id for that type, and the
        // id still resolves in the registry.
        val worn = CosmeticType.entries.mapNotNull { type ->
            val id = profile?.equippedId(type) ?: return@mapNotNull null
            core.registry[id]?.let { "<#9c8a8f>${admin.typeName(type)}: <reset>${it.displayName}" }
        }
        val unlocked = core.registry.all.count { core.unlocks.isUnlocked(entry, it, profile) }

        val lore = buildList {
            add("<#9c8a8f>Unlocked: <#ffd1dc>$unlocked<#9c8a8f>/${core.registry.size}")
            if (worn.isEmpty()) add("<#6b5b60>Wearing nothing") else addAll(worn)
            add("")
            add("<#6b5b60>Click to manage")
        }
        val item = admin.item(Material.PLAYER_HEAD, "<#f3d1d9>${entry.name}", lore, head = entry)
        return MenuButton(item) { admin.openPlayer(viewer, entry) }
    }

    override fun render() {
        // The filler goes in first, so the buttons placed below overwrite it, and filler stays
        // wherever no arrow is shown.
        for (slot in 45..53) set(slot, admin.filler)
        renderPage()

        set(45, admin.item(Material.ARROW, "<#f3d1d9>Back")) { admin.openAdmin(viewer) }
        if (hasPrevious) set(48, admin.item(Material.SPECTRAL_ARROW, "<#f3d1d9>Previous page")) { goTo(page - 1) }
        set(
            49, admin.item(
                Material.BOOK, "<#f3d1d9>Offline players", listOf(
                    "<#9c8a8f>Use <#ffd1dc>/hanami give \\<player> \\<id>",
                    "<#9c8a8f>— it works while they're offline.",
                ),
            ),
        )
        if (hasNext) set(50, admin.item(Material.SPECTRAL_ARROW, "<#f3d1d9>Next page")) { goTo(page + 1) }
    }
}
