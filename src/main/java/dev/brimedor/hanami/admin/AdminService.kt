/*
 * Drives the admin GUI. It opens the menus, keeps one cosmetic draft per staff UUID, and runs
 * drafts through compile, preview, save and reload. Validation and preview use separate compilers:
 * validation uses a private shape cache that is cleared on each call, while preview shares the
 * core's live cache. Saving closes the inventory and then, one tick later, checks the id,
 * validates, appends the draft to file, drops the draft and reloads the core. Chat prompts only
 * receive input after enable() has registered them as a listener.
 */
package dev.brimedor.hanami.admin

import dev.brimedor.hanami.admin.creator.CosmeticDraft
import dev.brimedor.hanami.admin.creator.CosmeticFileWriter
import dev.brimedor.hanami.admin.creator.DraftCompiler
import dev.brimedor.hanami.admin.menu.AdminMenu
import dev.brimedor.hanami.admin.menu.CreatorMenu
import dev.brimedor.hanami.admin.menu.PlayerCosmeticsMenu
import dev.brimedor.hanami.admin.menu.PlayerListMenu
import dev.brimedor.hanami.api.cosmetic.CosmeticId
import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.config.ValidationResult
import dev.brimedor.hanami.core.HanamiCore
import dev.brimedor.hanami.core.Messenger
import dev.brimedor.hanami.cosmetics.Behavior
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import dev.brimedor.hanami.math.shape.ShapeCache
import dev.brimedor.hanami.menu.MenuService
import org.bukkit.Color
import org.bukkit.Material
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryType
import org.bukkit.inventory.ItemFlag
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.LeatherArmorMeta
import org.bukkit.inventory.meta.SkullMeta
import java.util.HashMap
import java.util.UUID

/**
 * The admin GUI's shared toolkit and entry point.
 *
 * Menus call back into here for item construction, player-facing
 * strings, draft bookkeeping and the compile/validate/preview/save pipeline.
 */
class AdminService(val core: HanamiCore, val menus: MenuService) {

    /**
     * The preview's delayed reopen checks prompts.isWaiting, so a pending chat prompt is never
     * covered by the creator menu.
     */
    val prompts = ChatPrompts(core.plugin, core.messenger)

    /** Cleared before each validation; kept apart from the live shape cache. */
    private val validationShapes = ShapeCache()
    /**
     * Compiles only for validation and save checks; the shapes it builds land in validationShapes,
     * not in the live cache.
     */
    private val compiler = DraftCompiler(validationShapes)
    /** Previews compile against the live shape cache. */
    private val previewCompiler = DraftCompiler(core.shapes)
    private val writer = CosmeticFileWriter(core.plugin.dataFolder)

    /** One in-progress authoring session per staff member. */
    private val drafts = HashMap<UUID, CosmeticDraft>()

    fun enable() {
        core.plugin.server.pluginManager.registerEvents(prompts, core.plugin)
    }

    // --- navigation --------------------------------------------------------

    fun openAdmin(viewer: Player) = AdminMenu(viewer, this).open()

    fun openPlayers(viewer: Player) = PlayerListMenu(viewer, this).open()

    /**
     * An offline target gets a message and sends the viewer back to the player list instead of
     * opening an empty view.
     */
    fun openPlayer(viewer: Player, target: Player, filter: CosmeticType? = null) {
        if (!target.isOnline) {
            core.messenger.send(viewer, "admin.player-offline", Messenger.tag("player", target.name))
            openPlayers(viewer)
            return
        }
        PlayerCosmeticsMenu(viewer, this, target, filter).open()
    }

    /**
     * Creates a draft through draftFor if the viewer has none, so the creator always has something
     * to edit.
     */
    fun openCreator(viewer: Player) = CreatorMenu(viewer, this, draftFor(viewer)).open()

    // --- drafts ------------------------------------------------------------

    fun hasDraft(viewer: Player): Boolean = drafts.containsKey(viewer.uniqueId)

    /**
     * A new draft starts as an AURA with the first free custom id; later calls return the same
     * instance until it is discarded or saved.
     */
    fun draftFor(viewer: Player): CosmeticDraft =
        drafts.getOrPut(viewer.uniqueId) { CosmeticDraft(CosmeticType.AURA, freshId()) }

    /**
     * Sends the discarded message even when the viewer had no draft.
     */
    fun discard(viewer: Player) {
        drafts.remove(viewer.uniqueId)
        core.messenger.send(viewer, "admin.discarded")
    }

    /**
     * Counts up from 1 and returns the first custom_N that is neither registered nor held by any
     * open draft. For example, if custom_1 is registered and another admin's draft holds custom_2,
     * the result is custom_3.
     */
    fun freshId(): String = generateSequence(1) { it + 1 }
        .map { "custom_$it" }
        .first { id -> !isTaken(id) && drafts.values.none { it.id == id } }

    /** Whether [id] is already a registered cosmetic. */
    fun isTaken(id: String): Boolean {
        // An id that CosmeticId cannot parse counts as not taken.
        val parsed = CosmeticId.parse(id) ?: return false
        return core.registry.get(parsed) != null
    }

    // --- pipeline ----------------------------------------------------------

    /** Validate [draft] against a freshly cleared validation shape cache. */
    fun validate(draft: CosmeticDraft): ValidationResult<CosmeticDefinition> {
        // Clearing first stops shapes from earlier drafts from leaking into this compile.
        validationShapes.clear()
        return compiler.compile(draft)
    }

    /**
     * On success it closes the GUI, previews for 8 seconds (5 for emotes) and schedules a reopen
     * after seconds * 20 + 10 ticks, for example 170 ticks for 8 seconds. An invalid draft only
     * gets its problems reported.
     */
    fun preview(viewer: Player, draft: CosmeticDraft) {
        when (val result = previewCompiler.compile(draft)) {
            is ValidationResult.Valid -> {
                val definition = result.value
                viewer.closeInventory()
                val seconds = if (definition.behavior is Behavior.Emote)
                    EMOTE_PREVIEW_SECONDS else PREVIEW_SECONDS
                core.cosmetics.preview(viewer, definition, seconds)
                core.messenger.send(
                    viewer,
                    "admin.preview",
                    Messenger.parsedTag("cosmetic", draft.displayName),
                    Messenger.tag("seconds", seconds),
                )
                core.plugin.server.scheduler.runTaskLater(core.plugin, Runnable {
                    // The reopen happens only if the viewer is online, not answering a prompt, and
                    // has no container open (top inventory type CRAFTING), so a menu opened
                    // meanwhile is left alone.
                    if (viewer.isOnline && !prompts.isWaiting(viewer)
                        && viewer.openInventory.topInventory.type ==
                        InventoryType.CRAFTING
                    ) {
                        openCreator(viewer)
                    }
                }, seconds * 20L + 10L)
            }
            is ValidationResult.Invalid -> reportProblems(viewer, result)
        }
    }

    /** Persist [draft] and reload. Runs on the main thread. */
    fun save(viewer: Player, draft: CosmeticDraft) {
        viewer.closeInventory()
        // The actual save runs one tick later, after the inventory close has taken effect.
        core.plugin.server.scheduler.runTask(core.plugin, Runnable { saveNow(viewer, draft) })
    }

    private fun saveNow(viewer: Player, draft: CosmeticDraft) {
        val messenger = core.messenger
        val name = Messenger.parsedTag("cosmetic", draft.displayName)

        // The id check comes before validation, so an id registered since the draft was made is
        // caught here.
        if (isTaken(draft.id)) {
            messenger.send(viewer, "admin.id-taken", Messenger.tag("input", draft.id))
            openCreator(viewer)
            return
        }

        // A Valid result casts to null and falls through to writing.
        val invalid = validate(draft) as? ValidationResult.Invalid
        if (invalid != null) {
            reportProblems(viewer, invalid)
            openCreator(viewer)
            return
        }

        when (val written = writer.append(draft, viewer.name)) {
            is CosmeticFileWriter.Result.Failed -> {
                messenger.send(viewer, "admin.save-failed", Messenger.tag("reason", written.reason))
                openCreator(viewer)
                return
            }
            CosmeticFileWriter.Result.Saved -> Unit
        }

        // The draft is dropped before reloading, so it stays gone even when the reload reports
        // problems; in that case the creator is not reopened.
        drafts.remove(viewer.uniqueId)
        when (val reload = core.reload()) {
            is ValidationResult.Valid -> {
                messenger.send(viewer, "admin.saved", name, Messenger.tag("id", draft.id))
                openAdmin(viewer)
            }
            is ValidationResult.Invalid -> {
                // Saved, but the reload reported problems.
                messenger.send(viewer, "admin.saved-reload-failed", name)
                // Chat shows at most MAX_PROBLEMS entries, while logProblems receives the full
                // list.
                reload.errors.take(MAX_PROBLEMS).forEach {
                    messenger.send(viewer, "reload.problem", Messenger.tag("problem", it))
                }
                core.logProblems(reload.errors)
            }
        }
    }

    /**
     * Entries whose isError is false are dropped, and the count covers every remaining error even
     * though only the first six are listed. Each path loses everything up to its first dot, so
     * "cosmetics.custom_1.color" shows as "custom_1.color"; a path with no dot is shown whole.
     */
    fun reportProblems(viewer: Player, result: ValidationResult.Invalid) {
        val errors = result.errors.filter { it.isError }
        val messenger = core.messenger
        messenger.send(viewer, "admin.draft-invalid", Messenger.tag("count", errors.size))
        errors.take(MAX_PROBLEMS).forEach {
            messenger.send(
                viewer,
                "reload.problem",
                Messenger.tag("problem", it.path.substringAfter('.') + ": " + it.message),
            )
        }
    }

    // --- items -------------------------------------------------------------

    /** Item builder: every string is rendered through the messenger's legacy item text. */
    fun item(
        material: Material,
        name: String,
        lore: List<String> = emptyList(),
        glow: Boolean = false,
        tint: Color? = null,
        head: OfflinePlayer? = null,
    ): ItemStack {
        val stack = ItemStack(material)
        // Materials with no item meta come back as a bare stack with no name or lore.
        val meta = stack.itemMeta ?: return stack
        val messenger = core.messenger
        meta.setDisplayName(messenger.legacyItemText(name))
        if (lore.isNotEmpty()) meta.lore = lore.map { messenger.legacyItemText(it) }
        if (glow) meta.setEnchantmentGlintOverride(true)
        // A tint or head only takes effect when the meta is leather armor or a skull respectively;
        // otherwise it is silently ignored.
        if (tint != null) (meta as? LeatherArmorMeta)?.color = tint
        if (head != null) (meta as? SkullMeta)?.owningPlayer = head
        meta.addItemFlags(
            ItemFlag.HIDE_ATTRIBUTES,
            ItemFlag.HIDE_ENCHANTS,
            ItemFlag.HIDE_DYE,
        )
        // The meta must be written back, or none of the changes reach the stack.
        stack.itemMeta = meta
        return stack
    }

    /** Inventory title from a MiniMessage template. */
    fun title(raw: String): String = core.messenger.legacy(core.messenger.parse(raw))

    /**
     * Each read builds a new pane with a blank name.
     */
    val filler: ItemStack get() = item(Material.BLACK_STAINED_GLASS_PANE, " ")

    /** Configured category name (falls back to the type id). */
    fun typeName(type: CosmeticType): String =
        core.config.menus.categoryNames[type] ?: type.id

    /**
     * Preview lengths are in seconds; preview() converts them to ticks at 20 per second.
     */
    companion object {
        const val PREVIEW_SECONDS = 8

        /** Shorter preview for emotes. */
        const val EMOTE_PREVIEW_SECONDS = 5

        /** Most problems listed in chat at once. */
        private const val MAX_PROBLEMS = 6
    }
}
