/*
 * Starts the test server with Hanami enabled and checks what enabling leaves behind: the four data
 * files exist, nothing is logged at WARNING or SEVERE, an INFO line reports the cosmetic count,
 * the three command labels and the API are registered, and help lists the equip usage. It then
 * disables the plug-in and expects the API service to be gone. The second case writes a config.yml
 * that is not valid YAML before start, and expects a severe log while the plug-in stays enabled
 * with the API.
 */
package dev.brimedor.hanami

import dev.brimedor.hanami.api.HanamiApi
import java.io.File
import java.util.logging.Level
import org.bukkit.Bukkit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class StartupTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `enable writes the files, loads the bundled cosmetics cleanly, registers commands and the api`() {
        TestServer(dir).use { t ->
            for (name in listOf("config.yml", "cosmetics.yml", "messages.yml", "menus.yml")) {
                assertTrue(File(t.dataFolder, name).isFile, name)
            }
            assertEquals(emptyList<String>(), t.logged(Level.WARNING) + t.logged(Level.SEVERE))
            // The \d+ accepts any cosmetic count, so adding or removing bundled cosmetics does not
            // break this check.
            assertTrue(t.logged(Level.INFO).any { it.matches(Regex(".*Hanami enabled on Spigot with \\d+ cosmetics\\.")) })
            for (label in listOf("hanami", "sakura", "cosmetics")) assertNotNull(t.server.commandMap.getCommand(label), label)
            assertNotNull(HanamiApi.get())

            t.run("hanami help")
            assertTrue(t.console().any { it.contains("/hanami equip <type> <cosmetic> [player]") })

            t.server.pluginManager.disablePlugin(t.plugin)
            assertFalse(t.plugin.isEnabled)
            assertNull(Bukkit.getServicesManager().load(HanamiApi::class.java))
            assertEquals(emptyList<String>(), t.logged(Level.SEVERE))
        }
    }

    @Test
    fun `a broken config falls back to the bundled defaults with a severe log`() {
        TestServer(dir, beforeStart = { File(it, "config.yml").writeText("storage: [unclosed\n") }).use { t ->
            assertTrue(t.logged(Level.SEVERE).any { it.contains("starting with the bundled defaults") })
            assertTrue(t.plugin.isEnabled)
            assertNotNull(HanamiApi.get())
        }
    }
}
