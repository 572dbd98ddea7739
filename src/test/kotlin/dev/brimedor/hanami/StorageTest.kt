/*
 * Checks three things: a player's owned cosmetic, equipped trail and two menu settings survive a
 * quit and a restart under each storage type; a failed save is made good by a later one; and a
 * backend that cannot connect leaves the plug-in on in-memory storage. Both servers in a case
 * share one temporary folder, so data from the first start reaches the second only through
 * storage. Config edits are text replacements on the built config.yml, written through beforeStart
 * so they are in place before enable.
 */
package dev.brimedor.hanami

import java.io.File
import java.util.UUID
import java.util.logging.Level
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Profiles survive a quit and a restart in every backend config.yml can pick. */
class StorageTest {
    @TempDir
    lateinit var dir: File

    /**
     * Each replace needs the exact text of the built file. If type: json, database: hanami or
     * port: 3306 are spelled differently there, that edit silently does nothing.
     */
    private fun config(storage: String, port: Int = 3306) = { folder: File ->
        File(folder, "config.yml").writeText(File("target/classes/config.yml").readText().replace("type: json", "type: $storage")
            .replace("database: hanami", "database: test").replace("port: 3306", "port: $port"))
    }

    private fun persists(storage: String, backend: String) {
        val name = "P" + UUID.randomUUID().toString().take(8)
        TestServer(dir, beforeStart = config(storage)).use { t ->
            t.join(name)
            t.run("hanami give $name rainbow_trail")
            t.run("as $name /hanami equip trail rainbow_trail")
            t.run("as $name /hanami")
            // Once slot 21 is clicked, slots 12 and 14 show a Currently: value, and one click on
            // each sets the Off and Low that the restart expects.
            t.run("click $name 21")
            t.run("click $name 12")
            t.run("click $name 14")
            t.run("quit $name")
            t.run("hanami debug")
            assertTrue(t.console().any { it.startsWith("Storage: $backend") }, t.console().toString())
        }
        TestServer(dir, beforeStart = config(storage)).use { t ->
            t.join(name)
            t.ticks(10)
            t.run("as $name /hanami equip trail rainbow_trail")
            assertEquals("Hanami » Rainbow Trail is already equipped.", t.messages(name).last())
            t.run("as $name /hanami")
            t.run("click $name 21")
            assertTrue(t.menu(name).second[12]!!.contains("Currently: Off"))
            assertTrue(t.menu(name).second[14]!!.contains("Currently: Low"))
            assertEquals(emptyList<String>(), t.logged(Level.SEVERE))
        }
    }

    @Test
    fun `json keeps profiles across a restart`() = persists("json", "JSON")

    @Test
    fun `sqlite keeps profiles across a restart`() = persists("sqlite", "SQLite")

    @Test
    fun `mysql keeps profiles across a restart`() = persists("mysql", "MySQL")

    @Test
    fun `a save that fails is written by the next one`() {
        val autosave = { folder: File ->
            File(folder, "config.yml").writeText(File("target/classes/config.yml").readText().replace("autosave-minutes: 5", "autosave-minutes: 1"))
        }
        TestServer(dir, beforeStart = autosave).use { t ->
            t.join("Steve")
            t.run("as Steve /hanami")
            t.run("click Steve 21")
            t.run("click Steve 14")
            val players = File(t.dataFolder, "players")
            // The default json storage writes under players, so a plain file in its place makes
            // the autosave fail.
            players.deleteRecursively()
            players.writeText("")
            t.server.tick(1200)
            // Waits up to 100 × 50 ms, five seconds in all, because the failed save may be logged
            // after tick returns.
            repeat(100) { if (t.logged(Level.SEVERE).isEmpty()) Thread.sleep(50) }
            assertTrue(t.logged(Level.SEVERE).any { it.contains("Could not save Hanami profile") })
            players.delete()
            players.mkdirs()
            t.run("quit Steve")
        }
        TestServer(dir).use { t ->
            t.join("Steve")
            t.ticks(10)
            t.run("as Steve /hanami")
            t.run("click Steve 21")
            assertTrue(t.menu("Steve").second[14]!!.contains("Currently: Low"))
        }
    }

    @Test
    fun `a backend that cannot start falls back to memory and the plug-in still runs`() {
        // Port 1 makes the MySQL connection fail, so enable falls back to memory.
        TestServer(dir, beforeStart = config("mysql", port = 1)).use { t ->
            assertTrue(t.logged(Level.SEVERE).any { it.contains("using in-memory storage") })
            t.join("Steve")
            t.run("as Steve /hanami equip trail cherry_petals")
            assertEquals("Hanami » Equipped Cherry Petals.", t.messages("Steve").last())
        }
    }
}
