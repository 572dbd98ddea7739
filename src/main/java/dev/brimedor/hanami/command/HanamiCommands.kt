/*
 * Builds one Cloud command tree under the aliases hanami, sakura and cosmetics, registers it on a
 * Paper command manager, and turns each subcommand into a HanamiCore call whose outcome is
 * reported as a message key through the messenger. Call enable() once after construction: it sets
 * up completions, installs the exception handlers, and then registers every branch. Argument
 * parsers resolve the type and cosmetic before any handler runs. Parse, permission, sender and
 * runtime failures come back through the exception controller instead of the handlers. All state
 * lives in core (registry, profiles, config, messenger), which is read on every use.
 */
package dev.brimedor.hanami.command

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.api.event.PlayCause
import dev.brimedor.hanami.command.parser.CosmeticArgumentParser
import dev.brimedor.hanami.command.parser.CosmeticTypeParser
import dev.brimedor.hanami.command.parser.UnknownCosmeticException
import dev.brimedor.hanami.command.parser.UnknownTypeException
import dev.brimedor.hanami.command.parser.WrongCosmeticTypeException
import dev.brimedor.hanami.config.ValidationResult
import dev.brimedor.hanami.core.EquipResult
import dev.brimedor.hanami.core.HanamiCore
import dev.brimedor.hanami.core.Messenger.Companion.parsedTag
import dev.brimedor.hanami.core.Messenger.Companion.tag
import dev.brimedor.hanami.core.PlayResult
import dev.brimedor.hanami.core.UnequipResult
import dev.brimedor.hanami.cosmetics.Behavior
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import dev.brimedor.hanami.cosmetics.EmoteTrigger
import dev.brimedor.hanami.libs.cloud.Command
import dev.brimedor.hanami.libs.cloud.bukkit.CloudBukkitCapabilities
import dev.brimedor.hanami.libs.cloud.bukkit.parser.PlayerParser
import dev.brimedor.hanami.libs.cloud.exception.ArgumentParseException
import dev.brimedor.hanami.libs.cloud.exception.CommandExecutionException
import dev.brimedor.hanami.libs.cloud.exception.InvalidCommandSenderException
import dev.brimedor.hanami.libs.cloud.exception.InvalidSyntaxException
import dev.brimedor.hanami.libs.cloud.exception.NoPermissionException
import dev.brimedor.hanami.libs.cloud.exception.handling.ExceptionController
import dev.brimedor.hanami.libs.cloud.execution.ExecutionCoordinator
import dev.brimedor.hanami.libs.cloud.paper.LegacyPaperCommandManager
import java.util.Locale
import java.util.logging.Level
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

/**
 * Cloud-based command tree: `/hanami equip`, `/sakura equip`, etc all route
 * through the same handlers.
 *
 * These handlers mostly translate command input into [HanamiCore] calls and report the result.
 */
class HanamiCommands(private val core: HanamiCore) {

    /**
     * The simple coordinator runs each command on the thread that dispatched it, so the handlers
     * call core directly without any hand-off.
     */
    val manager: LegacyPaperCommandManager<CommandSender> =
        LegacyPaperCommandManager.createNative(core.plugin, ExecutionCoordinator.simpleCoordinator())

    /**
     * Shared starting builder; each root.literal(...) below returns a new builder, so the branches
     * do not leak options into one another.
     */
    val root: Command.Builder<CommandSender> =
        manager.commandBuilder("hanami", "sakura", "cosmetics")

    /**
     * A getter rather than a stored value, so core.messenger is re-read on every send instead of
     * being captured once.
     */
    private val messenger get() = core.messenger

    /** Registers Brigadier (where available) and every branch of the tree. */
    fun enable() {
        if (manager.hasCapability(CloudBukkitCapabilities.NATIVE_BRIGADIER)) {
            // If Brigadier registration throws, the failure is swallowed and neither Brigadier nor
            // asynchronous completion ends up registered.
            runCatching { manager.registerBrigadier() }
        } else if (manager.hasCapability(CloudBukkitCapabilities.ASYNCHRONOUS_COMPLETION)) {
            manager.registerAsynchronousCompletions()
        }
        registerExceptionHandlers()

        register(root.literal("help").handler { ctx ->
            messenger.send(ctx.sender(), "help")
        })

        // Not limited to players, so the console can equip others by naming a player. The cosmetic
        // parser gets the registry as a function reference, so lookups see the current registry,
        // and it gets the "type" argument name so it can reject a cosmetic of another type.
        register(root.literal("equip").permission("hanami.command.equip")
            .required("type", CosmeticTypeParser.typeParser())
            .required("cosmetic", CosmeticArgumentParser.cosmeticParser(core::registry, "type"))
            .optional("player", PlayerParser.playerParser())
            .handler { ctx -> equip(ctx.sender(), ctx.get("cosmetic"), ctx.optional<Player>("player").orElse(null)) })

        // The optional cosmetic restricts the unequip to that cosmetic being the equipped one.
        register(root.literal("unequip").permission("hanami.command.equip").senderType(Player::class.java)
            .required("type", CosmeticTypeParser.typeParser())
            .optional("cosmetic", CosmeticArgumentParser.cosmeticParser(core::registry, "type"))
            .handler { ctx ->
                val player = ctx.sender()
                // A null cosmetic means clearing whatever occupies the slot.
                unequip(player, ctx.get("type"), ctx.optional<CosmeticDefinition>("cosmetic").orElse(null))
            })

        // No type argument is passed to the parser here, so a cosmetic of any type can be
        // previewed.
        register(root.literal("preview").permission("hanami.command.preview").senderType(Player::class.java)
            .required("cosmetic", CosmeticArgumentParser.cosmeticParser(core::registry))
            .handler { ctx -> preview(ctx.sender(), ctx.get("cosmetic")) })

        register(root.literal("emote").permission("hanami.command.emote").senderType(Player::class.java)
            .handler { ctx -> emote(ctx.sender()) })

        // Reload and debug set no sender type, so both can run from the console.
        register(root.literal("reload").permission("hanami.command.reload")
            .handler { ctx -> reload(ctx.sender()) })

        register(root.literal("debug").permission("hanami.command.debug")
            .handler { ctx -> DebugReport(core).send(ctx.sender()) })
    }

    /**
     * Accepts builders narrowed by senderType (the `out` projection), so callers can attach more
     * branches to the same manager.
     */
    fun register(builder: Command.Builder<out CommandSender>) {
        manager.command(builder)
    }

    private fun equip(sender: CommandSender, cosmetic: CosmeticDefinition, target: Player?) {
        // Target resolution: an explicit player wins, otherwise the sender if it is a player. A
        // console sender with no target gets the players-only message.
        val player = target ?: (sender as? Player) ?: run {
            messenger.send(sender, "command.players-only")
            return
        }
        // Reference comparison, so a player who names themself counts as acting on themself and
        // needs no extra permission.
        val forOther = player != sender
        if (forOther && !sender.hasPermission("hanami.command.equip.others")) {
            messenger.send(sender, "command.no-permission")
            return
        }
        val name = parsedTag("cosmetic", cosmetic.displayName)
        val type = tag("type", typeName(cosmetic.type))
        // Equipping for someone else bypasses the cosmetic lock. Only success is reported to the
        // target; every other outcome goes to the sender.
        when (core.cosmetics.equip(player, cosmetic, bypassLock = forOther)) {
            is EquipResult.Equipped -> {
                messenger.send(player, "equip.success", name, type)
                if (forOther) messenger.send(sender, "equip.other", name, tag("player", player.name))
            }
            EquipResult.AlreadyEquipped -> messenger.send(sender, "equip.already", name)
            EquipResult.Locked -> messenger.send(sender, "equip.locked", name)
            EquipResult.Cancelled -> messenger.send(sender, "equip.cancelled", name)
            EquipResult.ProfileLoading -> messenger.send(sender, "profile.loading")
        }
    }

    private fun unequip(player: Player, type: CosmeticType, cosmetic: CosmeticDefinition?) {
        // When a cosmetic is named and the profile is still null, equippedId yields null, which
        // never matches the id. The player then gets not-equipped rather than profile.loading.
        val profile = core.profiles[player]
        // A named cosmetic must be the one currently equipped in that slot.
        if (cosmetic != null && profile?.equippedId(type) != cosmetic.id) {
            messenger.send(player, "unequip.not-equipped", parsedTag("cosmetic", cosmetic.displayName))
            return
        }
        // Only reached with no cosmetic named, or with the named one actually equipped;
        // core.cosmetics.unequip then clears whatever occupies the slot.
        when (val result = core.cosmetics.unequip(player, type)) {
            is UnequipResult.Unequipped -> {
                // Show the cosmetic just removed, falling back to the category name.
                val name = result.cosmetic?.displayName ?: typeName(type)
                messenger.send(player, "unequip.success", parsedTag("cosmetic", name), tag("type", typeName(type)))
            }
            UnequipResult.NothingEquipped -> messenger.send(player, "unequip.nothing", tag("type", typeName(type)))
            UnequipResult.Cancelled -> messenger.send(player, "unequip.cancelled", tag("type", typeName(type)))
            UnequipResult.ProfileLoading -> messenger.send(player, "profile.loading")
        }
    }

    private fun preview(player: Player, cosmetic: CosmeticDefinition) {
        // The preview starts before the message is sent. The message key only depends on the type:
        // wings, aura and trail share the third-person wording.
        core.cosmetics.preview(player, cosmetic, PREVIEW_SECONDS)
        val key = when (cosmetic.type) {
            CosmeticType.WINGS, CosmeticType.AURA, CosmeticType.TRAIL -> "preview.start-third-person"
            CosmeticType.PROJECTILE -> "preview.start-projectile"
            CosmeticType.EMOTE -> "preview.start"
        }
        messenger.send(player, key, parsedTag("cosmetic", cosmetic.displayName), tag("seconds", PREVIEW_SECONDS))
    }

    /** `/hanami emote` - fires whatever emote is currently equipped. */
    private fun emote(player: Player) {
        val profile = core.profiles[player] ?: run {
            messenger.send(player, "profile.loading")
            return
        }
        // An id that the registry no longer resolves gives a null emote and ends in the emote.none
        // branch.
        val emote = profile.equippedId(CosmeticType.EMOTE)?.let(core.registry::get)
        // An equipped id that is unknown or not an emote counts as having no emote equipped.
        val behavior = emote?.behavior as? Behavior.Emote
        if (emote == null || behavior == null) {
            messenger.send(player, "emote.none")
            return
        }
        // The emote is playable here only if its behavior lists the COMMAND trigger; otherwise
        // other triggers may still fire it.
        if (EmoteTrigger.COMMAND !in behavior.triggers) {
            messenger.send(player, "emote.not-playable", parsedTag("cosmetic", emote.displayName))
            return
        }
        // Plays at the player's current location. A successful play sends no confirmation message.
        when (val result = core.cosmetics.play(player, emote, player.location, PlayCause.COMMAND)) {
            PlayResult.Played -> Unit
            is PlayResult.OnCooldown -> messenger.send(player, "emote.cooldown", tag("seconds", result.secondsLeft))
            PlayResult.Cancelled -> messenger.send(player, "emote.cancelled")
        }
    }

    private fun reload(sender: CommandSender) {
        // Wall-clock time is measured around core.reload only.
        val started = System.nanoTime()
        when (val result = core.reload()) {
            is ValidationResult.Valid -> {
                // Integer division truncates, for example 12_345_678 ns becomes 12 ms.
                val ms = (System.nanoTime() - started) / 1_000_000
                messenger.send(sender, "reload.success", tag("count", result.value.cosmetics.size), tag("ms", ms))
                // Chat shows at most MAX_PROBLEMS_SHOWN lines while the log gets every warning.
                // With 20 warnings the sender sees 8 and the log records all 20.
                result.warnings.take(MAX_PROBLEMS_SHOWN)
                    .forEach { messenger.send(sender, "reload.problem", tag("problem", it)) }
                core.logProblems(result.warnings)
            }
            is ValidationResult.Invalid -> {
                // The count is the total number of errors, even when fewer are listed.
                messenger.send(sender, "reload.failed", tag("count", result.errors.size))
                result.errors.take(MAX_PROBLEMS_SHOWN)
                    .forEach { messenger.send(sender, "reload.problem", tag("problem", it)) }
                core.logProblems(result.errors)
            }
        }
    }

    /**
     * Uses the configured category name for the type, falling back to the type's id when none is
     * configured.
     */
    fun typeName(type: CosmeticType): String = core.config.menus.categoryNames[type] ?: type.id

    private fun registerExceptionHandlers() {
        val exceptionController: ExceptionController<CommandSender> = manager.exceptionController()
        exceptionController.registerHandler(InvalidSyntaxException::class.java) { ctx ->
            val sender = ctx.context().sender()
            // The syntax from the exception is shown with a leading slash added.
            val syntax = "/" + ctx.exception().correctSyntax()
            messenger.send(sender, "command.invalid-syntax", tag("syntax", syntax))
        }
        exceptionController.registerHandler(NoPermissionException::class.java) { ctx ->
            messenger.send(ctx.context().sender(), "command.no-permission")
        }
        exceptionController.registerHandler(InvalidCommandSenderException::class.java) { ctx ->
            messenger.send(ctx.context().sender(), "command.players-only")
        }
        exceptionController.registerHandler(ArgumentParseException::class.java) { ctx ->
            val sender = ctx.context().sender()
            // The parsers' own exceptions arrive as the cause of the ArgumentParseException, so
            // the cause decides the message.
            when (val cause = ctx.exception().cause) {
                is UnknownCosmeticException -> messenger.send(sender, "command.unknown-cosmetic", tag("input", cause.input))
                is UnknownTypeException -> messenger.send(sender, "command.unknown-type",
                    tag("input", cause.input), tag("types", CosmeticType.entries.joinToString { it.id }))
                // The named cosmetic exists but is of a different type than the chosen <type>.
                is WrongCosmeticTypeException -> messenger.send(sender, "command.wrong-type",
                    parsedTag("cosmetic", cause.cosmetic.displayName), tag("type", typeName(cause.expected)))
                // Any other argument parse failure is reported with its own message.
                else -> messenger.send(sender, "command.invalid-argument",
                    tag("reason", cause?.message ?: "?"))
            }
        }
        // Logs the underlying cause (the wrapper when there is none) with its stack trace, while
        // the sender only gets a generic error message.
        exceptionController.registerHandler(CommandExecutionException::class.java) { ctx ->
            core.plugin.logger.log(Level.SEVERE, "Error while running a Hanami command", ctx.exception().cause ?: ctx.exception())
            messenger.send(ctx.context().sender(), "command.error")
        }
    }

    companion object {
        /** How long a cosmetic preview lasts, in seconds. */
        const val PREVIEW_SECONDS = 5

        /**
         * Caps how many reload warnings or errors are echoed to the sender; logging is not capped.
         */
        private const val MAX_PROBLEMS_SHOWN = 8

        /**
         * Formats a millisecond value with three decimals, pinned to [Locale.ROOT] rather than
         * the JVM default locale.
         */
        fun formatMs(value: Double): String = "%.3f".format(Locale.ROOT, value)
    }
}
