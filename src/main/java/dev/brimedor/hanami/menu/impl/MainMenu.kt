package dev.brimedor.hanami.menu.impl

import dev.brimedor.hanami.config.MenuAction
import dev.brimedor.hanami.config.MenuItem
import dev.brimedor.hanami.core.Messenger.Companion.parsedTag
import dev.brimedor.hanami.core.Messenger.Companion.tag
import dev.brimedor.hanami.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import dev.brimedor.hanami.menu.LayoutDrawing
import dev.brimedor.hanami.menu.Menu
import dev.brimedor.hanami.menu.MenuContext
import dev.brimedor.hanami.menu.drawLayout
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

/** Top-level menu: one item per cosmetic category, drawn from the main menu layout. */
class MainMenu(viewer: Player, override val context: MenuContext) : Menu(viewer), LayoutDrawing {

    override val layout get() = context.menus.main
    override val size get() = layout.size

    override fun title(): String = context.legacyTitle(layout.title)

    override fun render() {
        drawLayout(viewer) { slot, button -> set(slot, button) }
    }

    override fun tagsFor(item: MenuItem): Array<TagResolver> {
        // Only category items get placeholders; any other item renders with none.
        val target = item.action as? MenuAction.OpenCategory ?: return emptyArray()
        val core = context.core
        // The profile can be null here; the equipped name then falls back to "None", as it also
        // does for an id missing from the registry.
        val profile = core.profiles[viewer]
        val all = core.registry.ofType(target.type)
        val equipped = profile?.equippedId(target.type)?.let { core.registry[it] }?.displayName ?: "None"
        return arrayOf(
            parsedTag("equipped", equipped),
            tag("unlocked", all.count { core.unlocks.isUnlocked(viewer, it, profile) }),
            tag("total", all.size),
        )
    }

    override fun onAction(action: MenuAction, click: ClickType) {
        // The Boolean from navigate is dropped, so actions it doesn't handle do nothing in this
        // menu.
        context.navigate(viewer, action)
    }
}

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
