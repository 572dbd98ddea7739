/*
 * Presents per-player settings using the layout configured at context.menus.settings. Drawing goes
 * through drawLayout, with tags() feeding the current show-others and density values into its
 * text; onAction edits the loaded profile in place, reports the change and calls refresh, and
 * hands every other action to context.navigate.
 */
package dev.brimedor.hanami.menu.impl

import dev.brimedor.hanami.config.MenuAction
import dev.brimedor.hanami.config.MenuLayout
import dev.brimedor.hanami.core.Messenger
import dev.brimedor.hanami.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import dev.brimedor.hanami.menu.LayoutDrawing
import dev.brimedor.hanami.menu.Menu
import dev.brimedor.hanami.menu.MenuContext
import dev.brimedor.hanami.menu.drawLayout
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

/**
 * Settings menu: extends [Menu] and draws its own layout via [LayoutDrawing]. Its controls toggle
 * the player's show-others flag and cycle the particle density level.
 */
class SettingsMenu(
    viewer: Player,
    override val context: MenuContext,
) : Menu(viewer), LayoutDrawing {

    /**
     * A getter, so size and title re-read context.menus.settings on each access instead of keeping
     * a copy.
     */
    override val layout: MenuLayout get() = context.menus.settings

    override val size: Int get() = layout.size

    override fun title(): String = context.legacyTitle(layout.title)

    override fun render() = drawLayout(viewer) { slot, button -> set(slot, button) }

    /** Live values for the `<state>` and `<level>` tags. */
    override fun tags(): Array<TagResolver> {
        val profile = context.core.profiles[viewer]
        // With no loaded profile the menu shows On and High; only the first letter of the density
        // id is upper-cased.
        val on = profile?.showOthers ?: true
        val level = profile?.density?.id?.replaceFirstChar { it.uppercase() } ?: "High"
        return arrayOf(
            Messenger.tag("state", if (on) "On" else "Off"),
            Messenger.tag("level", level),
        )
    }

    override fun onAction(action: MenuAction, click: ClickType) {
        val core = context.core
        val profile = core.profiles[viewer]
        // Until the profile is loaded, every action, including navigation, just sends
        // profile.loading and does nothing else.
        if (profile == null) {
            core.messenger.send(viewer, "profile.loading")
            return
        }
        when (action) {
            MenuAction.ToggleShowOthers -> {
                profile.showOthers = !profile.showOthers
                core.messenger.send(viewer, if (profile.showOthers) "settings.show-others-on" else "settings.show-others-off")
                // Called after the change so any redraw reads the new value through tags().
                refresh()
            }

            MenuAction.CycleDensity -> {
                profile.density = profile.density.next()
                val level = profile.density.id.replaceFirstChar { it.uppercase() }
                core.messenger.send(viewer, "settings.density", Messenger.tag("level", level))
                refresh()
            }

            else -> context.navigate(viewer, action)
        }
    }
}
