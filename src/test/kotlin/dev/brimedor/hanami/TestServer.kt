/*
 * Boots a CraftServer in the given folder with Hanami loaded from target/classes, and lets tests
 * drive it with console lines, ticks and player commands. Setup order matters: the log handler is
 * attached first, beforeStart then writes into plugins/Hanami, and only then does the server
 * start, so both config edits and enable-time logs take effect. Player messages, console output
 * and menus are read back with § colour codes removed. Close detaches the handler so that records
 * from later servers do not land in these logs.
 */
package dev.brimedor.hanami

import java.io.File
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.bukkit.craftbukkit.CraftPlayer
import org.bukkit.craftbukkit.CraftServer
import org.bukkit.craftbukkit.HostConsole

/** The stand-in server with Hanami loaded from the build output, as the start command runs it. */
class TestServer(val folder: File, beforeStart: (File) -> Unit = {}) : AutoCloseable {
    val logs = mutableListOf<LogRecord>()
    private val capture = object : Handler() {
        // Records may arrive from any thread that logs, so these adds and the reads in logged
        // share one lock.
        override fun publish(record: LogRecord) { synchronized(logs) { logs += record } }
        override fun flush() {}
        override fun close() {}
    }
    val server: CraftServer

    init {
        Logger.getLogger("Minecraft").addHandler(capture)
        beforeStart(File(folder, "plugins/Hanami").apply { mkdirs() })
        server = CraftServer.start(folder, File("target/classes"))
    }

    val plugin get() = server.pluginManager.getPlugin("Hanami") as HanamiPlugin
    val dataFolder get() = File(folder, "plugins/Hanami")

    /** One console line, then a tick so that tasks it scheduled run. */
    fun run(line: String) {
        HostConsole.run(server, line)
        server.tick(1)
    }

    /** Ticks at a pace that lets the off-thread frame compute keep up, as at 20 ticks a second. */
    fun ticks(n: Int) = repeat(n) {
        server.tick(1)
        Thread.sleep(3)
    }

    /** Moves name by dx, dz each tick, as a walking client reports it. */
    fun walk(name: String, ticks: Int, dx: Double = 0.3, dz: Double = 0.0) {
        val p = server.known(name)
        repeat(ticks) {
            val at = p.location
            run("move $name ${at.x + dx} ${at.y} ${at.z + dz}")
            Thread.sleep(3)
        }
    }

    fun join(name: String, op: Boolean = false): CraftPlayer {
        run("join $name${if (op) " op" else ""}")
        return server.known(name)
    }

    /** The open menu's title and, by slot, each item's name followed by its lore, without colours. */
    fun menu(name: String): Pair<String, Map<Int, String>> {
        // With no menu open, this gives an empty title and no slots instead of throwing.
        val top = server.known(name).openMenu()?.topInventory ?: return "" to emptyMap()
        val slots = (0 until top.size).mapNotNull { slot ->
            val meta = top.getItem(slot)?.itemMeta ?: return@mapNotNull null
            // An item named Speed with the lore Currently: Low gives Speed, a line break, then
            // Currently: Low.
            slot to plain(listOf(meta.displayName).plus(meta.lore ?: emptyList()).joinToString("\n"))
        }.toMap()
        return plain(top.title) to slots
    }

    fun messages(name: String) = server.known(name).messages.map(::plain)

    fun console() = server.consoleSender.messages.map(::plain)

    fun logged(level: Level) = synchronized(logs) { logs.filter { it.level == level }.map { it.message } }

    override fun close() {
        server.shutdown()
        // The handler is removed only after shutdown, so logs written during disable are still
        // captured.
        Logger.getLogger("Minecraft").removeHandler(capture)
    }

    companion object {
        /**
         * Drops each § and the one character after it, so §aOn becomes On.
         */
        fun plain(text: String) = text.replace(Regex("§."), "")
    }
}
