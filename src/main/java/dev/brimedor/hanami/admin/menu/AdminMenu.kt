/*
 * Builds the admin GUI's 27-slot top menu. Every slot is first filled with the admin filler, then
 * four buttons with click handlers are placed at slots 11, 13, 15 and 22. The players button hands
 * off to admin.openPlayers, and the creator button calls admin.openCreator after a permission
 * check. The reload button closes the inventory and schedules reload(), which reports the
 * validation result through the messenger.
 */
package dev.brimedor.hanami.admin.menu

import dev.brimedor.hanami.admin.AdminService
import dev.brimedor.hanami.config.ValidationResult
import dev.brimedor.hanami.core.Messenger
import dev.brimedor.hanami.menu.Menu
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player

/** The top level of the admin GUI: the three things you can do, and a way out. */
class AdminMenu(viewer: Player, private val admin: AdminService) : Menu(viewer) {

    override val size = 27

    override fun title(): String = admin.title("<#b8485f>花</#b8485f> <#3d3437>Admin")

    override fun render() {
        val filler = admin.filler
        // Filling every slot first means any slot not set below shows the filler, and the later
        // set calls on 11, 13, 15 and 22 overwrite it.
        for (slot in 0 until size) set(slot, filler)

        val core = admin.core

        set(
            11,
            admin.item(
                Material.PLAYER_HEAD,
                "<#f3d1d9>Manage players",
                listOf(
                    "<#9c8a8f>Give, revoke, equip and remove",
                    "<#9c8a8f>cosmetics for online players.",
                    "",
                    "<#6b5b60>${Bukkit.getOnlinePlayers().size} online",
                ),
            ),
        ) { admin.openPlayers(viewer) }

        // draftFor is only called when hasDraft is true, and the nullable draft then drives both
        // the lore line and the glow flag.
        val draft = if (admin.hasDraft(viewer)) admin.draftFor(viewer) else null
        set(
            13,
            admin.item(
                Material.BRUSH,
                "<#f3d1d9>Cosmetic creator",
                buildList {
                    add("<#9c8a8f>Design a new cosmetic with")
                    add("<#9c8a8f>buttons instead of YAML, preview")
                    add("<#9c8a8f>it, and save it straight to")
                    add("<#9c8a8f>cosmetics.yml.")
                    add("")
                    if (draft != null) add("<#ffd1dc>Draft in progress: <#f3d1d9>${draft.id}")
                    else add("<#6b5b60>Click to start")
                    // The lore only warns about the missing permission, and the click handler
                    // checks the same permission again before opening the creator.
                    if (!viewer.hasPermission("hanami.command.create")) {
                        add("<#d98c8c>Needs hanami.command.create")
                    }
                },
                glow = draft != null,
            ),
        ) {
            if (viewer.hasPermission("hanami.command.create")) admin.openCreator(viewer)
            else core.messenger.send(viewer, "command.no-permission")
        }

        set(
            15,
            admin.item(
                Material.CLOCK,
                "<#f3d1d9>Reload config",
                listOf(
                    "<#9c8a8f>Re-reads all four config files.",
                    "<#9c8a8f>Nothing changes if any are broken.",
                    "",
                    "<#6b5b60>${core.registry.size} cosmetics loaded · " +
                        "storage: ${core.profiles.backendName}",
                ),
            ),
        ) {
            // return@set leaves only the click lambda, so a viewer without hanami.command.reload
            // gets the no-permission message and the inventory stays open.
            if (!viewer.hasPermission("hanami.command.reload")) {
                core.messenger.send(viewer, "command.no-permission")
                return@set
            }
            viewer.closeInventory()
            // Run the reload as a scheduled task after the click.
            core.plugin.server.scheduler.runTask(core.plugin, Runnable { reload() })
        }

        set(22, admin.item(Material.BARRIER, "<#d98c8c>Close")) { viewer.closeInventory() }
    }

    private fun reload() {
        val core = admin.core
        when (val result = core.reload()) {
            is ValidationResult.Valid -> core.messenger.send(
                viewer, "reload.success",
                Messenger.tag("count", result.value.cosmetics.size),
                Messenger.tag("ms", "–"),
            )

            is ValidationResult.Invalid -> {
                core.messenger.send(viewer, "reload.failed", Messenger.tag("count", result.errors.size))
                // Only the first eight problems are sent, but the failure line still reports the
                // full count, so 20 errors give one message saying 20 plus eight problem lines.
                result.errors.take(8).forEach {
                    core.messenger.send(viewer, "reload.problem", Messenger.tag("problem", it))
                }
            }
        }
    }
}
