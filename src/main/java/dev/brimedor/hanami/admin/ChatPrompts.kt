package dev.brimedor.hanami.admin

import dev.brimedor.hanami.core.Messenger
import dev.brimedor.hanami.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.Plugin

/**
 * Asks in chat for values an anvil can't take. One pending prompt per player;
 * the next message typed within the timeout is their answer; "cancel" backs
 * out through the same cancel callback the timeout uses.
 *
 * Listens at LOWEST and cancels the event so typed values never reach global
 * chat. Events fire async; handling hops back to the main thread before
 * touching Bukkit or resuming whatever opened the prompt.
 */
class ChatPrompts(
    private val plugin: Plugin,
    private val messenger: Messenger,
) : Listener {

    private class Pending(
        val onAnswer: (String) -> Unit,
        val onCancel: () -> Unit,
    )

    private val pending = ConcurrentHashMap<UUID, Pending>()

    fun ask(
        player: Player,
        messageKey: String,
        tags: Array<TagResolver> = emptyArray(),
        onCancel: () -> Unit = {},
        onAnswer: (String) -> Unit,
    ) {
        val prompt = Pending(onAnswer, onCancel)
        // A second ask() replaces any earlier prompt without calling its onCancel; that prompt's
        // timer then finds a different value and does nothing.
        pending[player.uniqueId] = prompt
        player.closeInventory()
        messenger.send(player, messageKey, *tags)
        messenger.send(player, "admin.prompt-hint", Messenger.tag("seconds", TIMEOUT_SECONDS))

        plugin.server.scheduler.runTaskLater(plugin, Runnable {
            // Two-argument remove succeeds only while this exact prompt is still pending, so an
            // answered, replaced or quit prompt's timer is a no-op.
            if (pending.remove(player.uniqueId, prompt)) {
                if (player.isOnline) messenger.send(player, "admin.prompt-timeout")
                prompt.onCancel()
            }
        }, TIMEOUT_SECONDS * 20L)
    }

    fun isWaiting(player: Player): Boolean = pending.containsKey(player.uniqueId)

    @EventHandler(priority = EventPriority.LOWEST)
    fun onChat(event: AsyncPlayerChatEvent) {
        // Removing before the hop to the main thread means a quick second message can't answer the
        // same prompt twice; players without a prompt chat normally.
        val prompt = pending.remove(event.player.uniqueId) ?: return
        event.isCancelled = true
        val answer = event.message.trim()
        plugin.server.scheduler.runTask(plugin, Runnable {
            // Answers are trimmed first, so " Cancel " also counts as cancel.
            if (answer.equals("cancel", ignoreCase = true)) {
                messenger.send(event.player, "admin.prompt-cancelled")
                prompt.onCancel()
            } else {
                prompt.onAnswer(answer)
            }
        })
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        // Leaving drops the prompt without running either callback.
        pending.remove(event.player.uniqueId)
    }

    private companion object {
        const val TIMEOUT_SECONDS = 60
    }
}
