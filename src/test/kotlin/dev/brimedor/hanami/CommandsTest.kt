/*
 * Drives every /hanami subcommand through a test server and checks the exact reply each sender
 * sees. Each test gets a fresh server on its own temporary folder, with Steve as a plain player
 * and Alex as an operator, so no profile or file state carries between tests. Commands are issued
 * as text through run: an "as <name>" prefix sends a command as that player, and no prefix sends
 * it from the console. Replies are then read back from each sender's message list.
 */
package dev.brimedor.hanami

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Every /hanami command as a player or the console types it on the stand-in server. */
class CommandsTest {
    /**
     * JUnit creates a new empty folder for each test, and start hands it to the server.
     */
    @TempDir
    lateinit var dir: File
    private lateinit var t: TestServer

    @BeforeEach
    fun start() {
        t = TestServer(dir)
        t.join("Steve")
        // Alex joins with op = true, so later checks rely on him passing permission checks that
        // Steve fails, such as equipping for another player.
        t.join("Alex", op = true)
    }

    /**
     * AfterEach runs even when a test fails, so the server is always closed.
     */
    @AfterEach
    fun stop() = t.close()

    /**
     * Most recent chat line sent to the named player. List.last throws NoSuchElementException if
     * that player has received nothing yet.
     */
    private fun last(name: String) = t.messages(name).last()

    @Test
    fun `hanami opens the menu for a player and shows help to the console`() {
        // The console cannot open a chest menu, so a bare "hanami" from the console prints help
        // instead. The same word from Steve opens the main menu.
        t.run("hanami")
        assertTrue(t.console().any { it.contains("/hanami equip <type> <cosmetic> [player]") })
        t.run("as Steve /hanami")
        assertTrue(t.server.known("Steve").openMenu().title.contains("Hanami Cosmetics"))
        t.run("as Steve /hanami help")
        assertTrue(last("Steve").contains("/hanami reload"))
    }

    @Test
    fun `equip and its refusals`() {
        // Steve starts with cherry_petals unlocked, so the first equip succeeds and the repeat is
        // refused as already equipped.
        t.run("as Steve /hanami equip trail cherry_petals")
        assertEquals("Hanami » Equipped Cherry Petals.", last("Steve"))
        t.run("as Steve /hanami equip trail cherry_petals")
        assertEquals("Hanami » Cherry Petals is already equipped.", last("Steve"))
        t.run("as Steve /hanami equip trail rainbow_trail")
        assertEquals("Hanami » You haven't unlocked Rainbow Trail yet.", last("Steve"))
        // cherry_petals is a trail, so asking for it as an aura is refused by category rather than
        // by lock.
        t.run("as Steve /hanami equip aura cherry_petals")
        assertEquals("Hanami » Cherry Petals is not in Auras.", last("Steve"))
        t.run("as Steve /hanami equip trail nope")
        assertEquals("Hanami » There is no cosmetic called nope.", last("Steve"))
        t.run("as Steve /hanami equip hat cherry_petals")
        // Only the start of the message is checked, so whatever the unknown-type reply adds after
        // it can change.
        assertTrue(last("Steve").startsWith("Hanami » Unknown type hat."))
        // Naming a target player needs a permission that Steve lacks.
        t.run("as Steve /hanami equip trail cherry_petals Alex")
        assertEquals("Hanami » You don't have permission to do that.", last("Steve"))
        // Without a target player, the console is refused.
        t.run("hanami equip trail cherry_petals")
        assertEquals("Hanami » Only players can do that.", t.console().last())
        // After the equip permission is removed, equipping on oneself is refused as well.
        t.run("perm Steve hanami.command.equip false")
        t.run("as Steve /hanami equip trail cherry_petals")
        assertEquals("Hanami » You don't have permission to do that.", last("Steve"))

        // For another player the lock is bypassed, and both are told.
        t.run("as Alex /hanami equip trail rainbow_trail Steve")
        assertEquals("Hanami » Equipped Rainbow Trail.", last("Steve"))
        assertEquals("Hanami » Equipped Rainbow Trail on Steve.", last("Alex"))
        t.run("as Alex /hanami equip")
        assertEquals("Hanami » Usage: /hanami equip <type> <cosmetic> [player]", last("Alex"))
    }

    @Test
    fun `unequip takes off only what is equipped`() {
        t.run("as Steve /hanami unequip trail")
        assertEquals("Hanami » Nothing is equipped in Trails.", last("Steve"))
        t.run("as Steve /hanami equip trail cherry_petals")
        // Naming a cosmetic that is not the one in the slot is refused, and Cherry Petals stays
        // on.
        t.run("as Steve /hanami unequip trail rainbow_trail")
        assertEquals("Hanami » Rainbow Trail is not equipped.", last("Steve"))
        // Without a name, whatever is in the slot is taken off.
        t.run("as Steve /hanami unequip trail")
        assertEquals("Hanami » Unequipped Cherry Petals.", last("Steve"))
    }

    @Test
    fun `preview shows the cosmetic to the previewer for five seconds`() {
        t.run("as Steve /hanami preview sakura_halo")
        assertEquals("Hanami » Previewing Sakura Halo for 5 seconds. Press F5 to see it.", last("Steve"))
        // After 10 ticks only the previewer has received particles, even though Alex is online
        // too.
        t.ticks(10)
        val steve = t.server.known("Steve")
        assertTrue(steve.particles.isNotEmpty())
        assertTrue(t.server.known("Alex").particles.isEmpty())
        // This brings the total to 110 ticks, past 5 seconds at 20 ticks a second (100 ticks). The
        // list is cleared only then, so the next 10 ticks must add nothing.
        t.ticks(100)
        steve.particles.clear()
        t.ticks(10)
        assertTrue(steve.particles.isEmpty())
    }

    @Test
    fun `emote plays the equipped emote, then waits for its cooldown`() {
        t.run("as Steve /hanami emote")
        assertEquals("Hanami » You have no emote equipped.", last("Steve"))
        t.run("hanami give Steve victory_spiral")
        t.run("as Steve /hanami equip emote victory_spiral")
        t.run("as Steve /hanami emote")
        // victory_spiral can be equipped but is refused here, so some emotes cannot be played by
        // command.
        assertEquals("Hanami » Victory Spiral can't be played by command.", last("Steve"))
        t.run("hanami give Steve blossom_burst")
        t.run("as Steve /hanami equip emote blossom_burst")
        // The message count is the same before and after, so a successful emote sends Steve no
        // chat reply.
        val before = t.messages("Steve").size
        t.run("as Steve /hanami emote")
        assertEquals(before, t.messages("Steve").size)
        // Alex receives particles within 20 ticks, so other players are shown the emote.
        t.ticks(20)
        assertTrue(t.server.known("Alex").particles.isNotEmpty())
        // Playing again at once hits the cooldown. The regex accepts any number of seconds, so
        // timing does not matter.
        t.run("as Steve /hanami emote")
        assertTrue(last("Steve").matches(Regex("Hanami » Wait \\d+ more seconds\\.")))
    }

    @Test
    fun `reload reports the count or the problems, and debug reports every line`() {
        t.run("hanami reload")
        // The bundled files define 15 cosmetics. The elapsed milliseconds vary, so only the shape
        // of the line is matched.
        assertTrue(t.console().last().matches(Regex("Hanami » Reloaded 15 cosmetics in \\d+ ms\\.")))
        val cosmetics = File(t.dataFolder, "cosmetics.yml")
        // The unclosed flow sequence makes the file invalid YAML.
        cosmetics.writeText("cosmetics: [unclosed\n")
        t.run("hanami reload")
        // Lines before the failure header are skipped, so the next checks look only at that header
        // and what follows it.
        val failed = t.console().dropWhile { !it.contains("Reload failed") }
        assertTrue(failed.first().contains("Reload failed"), failed.toString())
        assertTrue(failed.drop(1).any { it.contains("YAML syntax error") }, failed.toString())
        // After the failed reload, cosmetics loaded earlier are still usable.
        t.run("as Steve /hanami equip trail cherry_petals")
        assertEquals("Hanami » Equipped Cherry Petals.", last("Steve"))

        t.run("hanami debug")
        // The debug report is taken as the last 11 console lines: a header, then details, one of
        // which names JSON storage.
        val report = t.console().takeLast(11)
        assertTrue(report.first().startsWith("Hanami » Debug"))
        assertTrue(report.any { it.startsWith("Storage: JSON") })
    }

    @Test
    fun `give and revoke for online, offline and unknown players`() {
        // For an online player, both the player and the sender are told.
        t.run("hanami give Steve rainbow_trail")
        assertEquals("Hanami » You unlocked Rainbow Trail!", last("Steve"))
        assertEquals("Hanami » Gave Rainbow Trail to Steve.", t.console().last())
        t.run("hanami give Steve rainbow_trail")
        assertEquals("Hanami » Steve already has Rainbow Trail.", t.console().last())

        t.run("quit Steve")
        // Once Steve has quit, give and revoke act on his stored profile, and the reply only
        // arrives after settle.
        t.run("hanami give Steve heart_pop")
        settle()
        assertEquals("Hanami » Gave Heart Pop to Steve.", t.console().last())
        t.run("hanami revoke Steve rainbow_trail")
        settle()
        assertEquals("Hanami » Took Rainbow Trail from Steve.", t.console().last())
        t.run("hanami revoke Steve rainbow_trail")
        settle()
        assertEquals("Hanami » Steve was never given Rainbow Trail.", t.console().last())
        // After Steve rejoins, the heart_pop given while he was offline can be equipped, so the
        // offline change was kept.
        t.join("Steve")
        t.run("as Steve /hanami equip emote heart_pop")
        assertEquals("Hanami » Equipped Heart Pop.", last("Steve"))

        t.run("hanami give Nobody heart_pop")
        assertEquals("Hanami » No player called Nobody was found.", t.console().last())
    }

    @Test
    fun `admin opens for its permission, and completion offers types, ids and players`() {
        t.run("as Steve /hanami admin")
        assertEquals("Hanami » You don't have permission to do that.", last("Steve"))
        t.run("as Alex /hanami admin")
        assertTrue(t.server.known("Alex").openMenu().title.contains("Admin"))

        val steve = t.server.known("Steve")
        // The types come in a fixed order, the four trail ids come alphabetically, and the last
        // argument offers online players, here in the order they joined.
        assertEquals(listOf("trail", "aura", "wings", "projectile", "emote"), t.server.commandMap.tabComplete(steve, "hanami equip "))
        assertEquals(listOf("cherry_petals", "ember_steps", "rainbow_trail", "ripple_trail"), t.server.commandMap.tabComplete(steve, "hanami equip trail "))
        assertEquals(listOf("Steve", "Alex"), t.server.commandMap.tabComplete(steve, "hanami equip trail cherry_petals "))
    }

    /** Lets the storage thread finish and its answer come back to the server thread. */
    private fun settle() = t.ticks(40)
}
