/*
 * Registers the operator subcommands give and revoke under the shared command root, each guarded
 * by its own permission and taking a player string and a cosmetic parsed against the live
 * registry. A handler first resolves the name to an OfflinePlayer and stops with
 * "command.player-not-found" if that fails. It then calls the matching unlock operation and reacts
 * once the returned future completes. Each outcome maps to one sender message, and storage
 * failures are logged before the sender gets a generic error.
 */
package dev.brimedor.hanami.command

import dev.brimedor.hanami.command.parser.CosmeticArgumentParser
import dev.brimedor.hanami.core.HanamiCore
import dev.brimedor.hanami.core.Messenger
import dev.brimedor.hanami.core.unlock.GrantResult
import dev.brimedor.hanami.core.unlock.RevokeResult
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import dev.brimedor.hanami.libs.cloud.parser.standard.StringParser
import dev.brimedor.hanami.libs.cloud.suggestion.SuggestionProvider
import java.util.UUID
import java.util.logging.Level
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import org.bukkit.command.CommandSender

/**
 * The two operator commands `give` and `revoke`. They pass their arguments on to the core's unlock
 * operations and report the result to the sender.
 */
class UnlockCommands(
    private val core: HanamiCore,
    private val commands: HanamiCommands,
) {
    /**
     * A getter rather than a stored field, so each access reads core.messenger again.
     */
    private val messenger: Messenger get() = core.messenger

    fun register() {
        // Suggestions list only online players, but the argument is a plain string, so offline
        // names and UUIDs are still accepted and handled by resolve.
        val players = SuggestionProvider.blockingStrings<CommandSender> { _, _ ->
            Bukkit.getOnlinePlayers().map { it.name }
        }
        // The registry is passed as a lambda, so the parser reads core.registry when a command is
        // parsed, not when it is registered.
        commands.register(
            commands.root.literal("give")
                .permission(Permissions.GIVE)
                .required("player", StringParser.stringParser(), players)
                .required("cosmetic", CosmeticArgumentParser.cosmeticParser({ core.registry }))
                .handler { ctx ->
                    give(ctx.sender(), ctx.get("player"), ctx.get("cosmetic"))
                },
        )
        // Mirrors give: same arguments and suggestions, but a different permission and the revoke
        // operation.
        commands.register(
            commands.root.literal("revoke")
                .permission(Permissions.REVOKE)
                .required("player", StringParser.stringParser(), players)
                .required("cosmetic", CosmeticArgumentParser.cosmeticParser({ core.registry }))
                .handler { ctx ->
                    revoke(ctx.sender(), ctx.get("player"), ctx.get("cosmetic"))
                },
        )
    }

    private fun give(sender: CommandSender, name: String, cosmetic: CosmeticDefinition) {
        // The early return sends the not-found message and skips the unlock call entirely.
        val target = resolve(name)
            ?: return messenger.send(sender, "command.player-not-found", Messenger.tag("player", name))
        // OfflinePlayer.name can be null for a player the server holds no name for; the typed
        // input is shown instead.
        val label = target.name ?: name
        // One tag array is reused for the sender's message and, on success, the target's message.
        val tags = arrayOf(
            Messenger.parsedTag("cosmetic", cosmetic.displayName),
            Messenger.tag("player", label),
        )
        // The result is handled in thenAccept, so this method returns before storage finishes;
        // every GrantResult case sends at least one message.
        core.unlockOps.grant(target, cosmetic).thenAccept { result ->
            when (result) {
                GrantResult.Granted -> {
                    // Only a fresh grant notifies the target; an already owned or cancelled grant
                    // tells the sender alone.
                    messenger.send(sender, "unlock.give-success", *tags)
                    // Tell the target too, if they are online.
                    target.player?.let { messenger.send(it, "unlock.received", *tags) }
                }
                GrantResult.AlreadyOwned -> messenger.send(sender, "unlock.give-already", *tags)
                GrantResult.Cancelled -> messenger.send(sender, "unlock.cancelled")
                is GrantResult.Failed -> failed(sender, result.error)
            }
        }
    }

    private fun revoke(sender: CommandSender, name: String, cosmetic: CosmeticDefinition) {
        val target = resolve(name)
            ?: return messenger.send(sender, "command.player-not-found", Messenger.tag("player", name))
        val label = target.name ?: name
        val tags = arrayOf(
            Messenger.parsedTag("cosmetic", cosmetic.displayName),
            Messenger.tag("player", label),
        )
        // A revoke never notifies the target, unlike a successful give.
        core.unlockOps.revoke(target, cosmetic).thenAccept { result ->
            when (result) {
                RevokeResult.Revoked -> messenger.send(sender, "unlock.revoke-success", *tags)
                RevokeResult.NotGranted -> messenger.send(sender, "unlock.revoke-missing", *tags)
                is RevokeResult.Failed -> failed(sender, result.error)
            }
        }
    }

    /**
     * The throwable goes to the plugin log with its stack trace; the sender only sees the
     * "command.error" translation.
     */
    private fun failed(sender: CommandSender, error: Throwable) {
        core.plugin.logger.log(Level.SEVERE, "Storage error while changing an unlock", error)
        messenger.send(sender, "command.error")
    }

    /**
     * Lookup order: an exact online name first, then a UUID string, then a case-insensitive match
     * among known offline players, where the first hit wins.
     */
    private fun resolve(input: String): OfflinePlayer? {
        Bukkit.getPlayerExact(input)?.let { return it }
        // Any input that fails to parse becomes null here, so ordinary names fall through to the
        // name scan.
        val uuid = runCatching { UUID.fromString(input) }.getOrNull()
        if (uuid != null) {
            // Only accept UUIDs the server actually knows.
            val offline = Bukkit.getOfflinePlayer(uuid)
            // An unknown UUID returns null instead of falling back to the name scan.
            return offline.takeIf { it.isOnline || it.hasPlayedBefore() }
        }
        // Walks every offline player the server knows; an entry with a null name never matches.
        return Bukkit.getOfflinePlayers().firstOrNull { it.name.equals(input, ignoreCase = true) }
    }
}
