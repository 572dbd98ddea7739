@file:JvmName("MainMenuKt")

package dev.brimedor.hanami.menu.impl

import dev.brimedor.hanami.config.MenuAction
import dev.brimedor.hanami.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import dev.brimedor.hanami.menu.MenuContext
import org.bukkit.entity.Player

/** Resolves a menu title template into a final legacy-ready string in one step. */
internal fun MenuContext.legacyTitle(raw: String, vararg tags: TagResolver): String =
    core.messenger.legacy(core.messenger.parse(raw, *tags))

/** Run a navigation to another menu. Returns `true` when handled here, `false` when the caller
 *  should dispatch it some other way. */
internal fun MenuContext.navigate(viewer: Player, action: MenuAction): Boolean = when (action) {
    is MenuAction.OpenCategory -> { openCategory(viewer, action.type); true }
    MenuAction.OpenMain -> { openMain(viewer); true }
    MenuAction.OpenSettings -> { openSettings(viewer); true }
    // Close opens no other menu; it only closes the viewer's inventory and still counts as
    // handled.
    MenuAction.Close -> { viewer.closeInventory(); true }
    else -> false
}
