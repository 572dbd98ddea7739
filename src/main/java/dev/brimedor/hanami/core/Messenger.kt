/*
 * Turns language-file keys or raw MiniMessage strings into Adventure components. It either sends
 * them to command senders through Bukkit audiences or serializes them to legacy §-coded strings.
 * Every parse adds a `<prefix>` placeholder taken from the current messages, so any message can
 * embed the prefix. `messages` is volatile and replaced on reload, so later calls pick up the new
 * text, and `close` releases the audiences at shutdown.
 */
package dev.brimedor.hanami.core

import dev.brimedor.hanami.config.Messages
import dev.brimedor.hanami.libs.kyori.adventure.platform.bukkit.BukkitAudiences
import dev.brimedor.hanami.libs.kyori.adventure.text.Component
import dev.brimedor.hanami.libs.kyori.adventure.text.format.TextDecoration
import dev.brimedor.hanami.libs.kyori.adventure.text.minimessage.MiniMessage
import dev.brimedor.hanami.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import dev.brimedor.hanami.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import dev.brimedor.hanami.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.command.CommandSender
import org.bukkit.plugin.Plugin

/**
 * Formats user-facing text from the language file. MiniMessage is the canonical
 * format; output goes out either as Adventure components or as legacy
 * §-coded strings.
 */
class Messenger(plugin: Plugin, messages: Messages) {
    val miniMessage: MiniMessage = MiniMessage.miniMessage()
    private val audiences = BukkitAudiences.create(plugin)

    /** Swapped on config reload. */
    @Volatile
    var messages: Messages = messages

    /**
     * Emits § codes, with hex colors in the repeated-character form §x§R§R§G§G§B§B.
     */
    private val legacy = LegacyComponentSerializer.builder()
        .character('§')
        .hexColors()
        .useUnusualXRepeatedCharacterHexFormat()
        .build()

    /**
     * Unlike `send` and `actionBar`, this does not skip blank messages; a blank key yields an
     * empty component.
     */
    fun component(key: String, vararg tags: TagResolver): Component =
        parse(messages.raw(key), *tags)

    /**
     * The prefix is inserted as parsed MiniMessage, so any tags inside the prefix are interpreted;
     * caller tags are combined with it into one resolver.
     */
    fun parse(raw: String, vararg tags: TagResolver): Component =
        miniMessage.deserialize(
            raw,
            TagResolver.resolver(Placeholder.parsed("prefix", messages.prefix), *tags),
        )

    fun send(sender: CommandSender, key: String, vararg tags: TagResolver) {
        val raw = messages.raw(key)
        // A blank entry in the language file disables that message; nothing is sent.
        if (raw.isBlank()) return
        audiences.sender(sender).sendMessage(parse(raw, *tags))
    }

    fun sendComponent(sender: CommandSender, component: Component) {
        audiences.sender(sender).sendMessage(component)
    }

    /** Shows the message for [key] in the action bar; blank messages are skipped. */
    fun actionBar(sender: CommandSender, key: String, vararg tags: TagResolver) {
        val raw = messages.raw(key)
        if (raw.isBlank()) return
        audiences.sender(sender).sendActionBar(parse(raw, *tags))
    }

    /** Legacy (§-code) rendering with italics turned off unless set explicitly. */
    fun legacyItemText(raw: String, vararg tags: TagResolver): String =
        legacy.serialize(parse(raw, *tags).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE))

    fun legacy(component: Component): String = legacy.serialize(component)

    /**
     * Removes MiniMessage tags and leaves only the text, without building a component.
     */
    fun plain(raw: String): String = miniMessage.stripTags(raw)

    /**
     * Releases the Bukkit audiences; the core calls it last in `disable`.
     */
    fun close() {
        audiences.close()
    }

    companion object {
        /**
         * Inserts `value.toString()` as literal text, so any tags in it are not interpreted;
         * `parsedTag` interprets them, and `componentTag` inserts a prebuilt component.
         */
        fun tag(name: String, value: Any): TagResolver = Placeholder.unparsed(name, value.toString())

        fun parsedTag(name: String, miniMessage: String): TagResolver = Placeholder.parsed(name, miniMessage)

        fun componentTag(name: String, component: Component): TagResolver = Placeholder.component(name, component)
    }
}
