/*
 * Exercises the chest menus by clicking slot numbers as a client would, then reading back the menu
 * title and the text of each item. title and slot read the open menu through menu, which pairs the
 * title with a map from slot to item text. A missing slot reads as empty text, so contains checks
 * fail rather than throw. The tests walk from the main menu into categories, settings, the
 * purchase confirmation, the admin player browser and the cosmetic creator, which also takes typed
 * chat answers. They then check the chat replies and profile changes each click causes.
 */
package dev.brimedor.hanami

import java.io.File
import org.bukkit.event.inventory.InventoryType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The chest menus, driven by clicks as a client sends them. */
class MenusTest {
    @TempDir
    lateinit var dir: File

    private fun TestServer.title(name: String) = menu(name).first
    private fun TestServer.slot(name: String, slot: Int) = menu(name).second[slot] ?: ""

    @Test
    fun `main menu counts each category and leads to categories, settings and close`() {
        TestServer(dir).use { t ->
            t.join("Steve")
            t.run("as Steve /hanami equip trail cherry_petals")
            t.run("as Steve /hanami")
            assertEquals("Hanami Cosmetics", t.title("Steve"))
            // Slot 11 is Trails, with Cherry Petals worn and 1 of 4 unlocked. Slot 12 is Auras,
            // with 0 of 3 unlocked. The slot text is passed as the failure message.
            assertTrue(t.slot("Steve", 11).contains("Equipped: Cherry Petals\nUnlocked: 1/4"), t.slot("Steve", 11))
            assertTrue(t.slot("Steve", 12).contains("Equipped: None\nUnlocked: 0/3"))
            t.run("click Steve 12")
            // Auras fits on one page, hence (1/1).
            assertEquals("Auras (1/1)", t.title("Steve"))
            // Slot 47 followed by slot 21 reaches Settings, and slots 18 then 23 end with no chest
            // menu open.
            t.run("click Steve 47")
            t.run("click Steve 21")
            assertEquals("Settings", t.title("Steve"))
            t.run("click Steve 18")
            t.run("click Steve 23")
            // When no chest is open, the top inventory of a player's view is the CRAFTING grid, so
            // this shows the menu has closed.
            assertEquals(InventoryType.CRAFTING, t.server.known("Steve").openInventory.topInventory.type)
        }
    }

    @Test
    fun `category menu equips, unequips, previews, clears the category and pages`() {
        // Appends thirty point-shaped flame trails, indented under the cosmetics key, so the
        // Trails category needs a second page.
        val extra = (1..30).joinToString("") { "\n  extra_$it:\n    type: trail\n    name: Extra $it\n    icon: STRING\n    trail:\n      mode: feet\n    particle:\n      particle: FLAME\n    shape:\n      kind: point\n" }
        // beforeStart writes the enlarged file into the data folder before the server starts and
        // loads it.
        TestServer(dir, beforeStart = { File(it, "cosmetics.yml").writeText(File("target/classes/cosmetics.yml").readText() + extra) }).use { t ->
            t.join("Steve")
            t.run("as Steve /hanami")
            t.run("click Steve 11")
            // The 4 bundled trails plus 30 extra need two pages.
            assertEquals("Trails (1/2)", t.title("Steve"))
            // The Cherry Petals slot is found by its text rather than a fixed number, so layout
            // shifts do not break the test.
            val cherry = t.menu("Steve").second.entries.first { it.value.startsWith("Cherry Petals") }.key
            t.run("click Steve $cherry")
            assertEquals("Hanami » Equipped Cherry Petals.", t.messages("Steve").last())
            assertTrue(t.slot("Steve", cherry).contains("Left-click to unequip"))
            t.run("click Steve $cherry")
            assertEquals("Hanami » Unequipped Cherry Petals.", t.messages("Steve").last())
            // Cherry Petals is re-equipped so that slot 49, which clears the whole category, has
            // something to remove.
            t.run("click Steve $cherry")
            t.run("click Steve 49")
            assertEquals("Hanami » Unequipped Trails.", t.messages("Steve").last())
            // Any item whose text says Locked refuses with the unlock message.
            val locked = t.menu("Steve").second.entries.first { it.value.contains("Locked") }.key
            t.run("click Steve $locked")
            assertTrue(t.messages("Steve").last().contains("haven't unlocked"))

            // Slot 53 goes to the next page and slot 45 to the previous one. Extra 30, the last
            // trail added, lands on page two.
            t.run("click Steve 53")
            assertEquals("Trails (2/2)", t.title("Steve"))
            assertTrue(t.menu("Steve").second.values.any { it.startsWith("Extra 30") })
            t.run("click Steve 45")
            assertEquals("Trails (1/2)", t.title("Steve"))

            // Right-clicking starts a preview and closes the menu so the player can watch it.
            t.run("click Steve $cherry right")
            assertTrue(t.messages("Steve").last().startsWith("Hanami » Previewing Cherry Petals"))
            assertNull(t.server.known("Steve").openMenu())
        }
    }

    @Test
    fun `a priced cosmetic opens the confirm menu, which needs an economy`() {
        TestServer(dir).use { t ->
            t.join("Steve")
            t.run("as Steve /hanami")
            t.run("click Steve 12")
            // Sakura Halo is the first aura, at slot 11. It has a price, so clicking it opens a
            // confirmation instead of equipping.
            assertTrue(t.slot("Steve", 11).startsWith("Sakura Halo"))
            t.run("click Steve 11")
            assertEquals("Buy Sakura Halo?", t.title("Steve"))
            // Unregistering every Vault service leaves no economy, so confirming on slot 11
            // refuses the purchase.
            t.server.servicesManager.unregisterAll(t.server.pluginManager.getPlugin("Vault")!!)
            t.run("click Steve 11")
            assertEquals("Hanami » That cosmetic can't be bought.", t.messages("Steve").last())
        }
    }

    @Test
    fun `settings toggle show-others and cycle density on the profile`() {
        TestServer(dir).use { t ->
            t.join("Steve")
            t.run("as Steve /hanami")
            t.run("click Steve 21")
            // Slot 12 toggles seeing other players' cosmetics, and its text then reads Off.
            t.run("click Steve 12")
            assertEquals("Hanami » Other players' cosmetics are now hidden.", t.messages("Steve").last())
            assertTrue(t.slot("Steve", 12).contains("Currently: Off"))
            // Density cycles from the default high to Low, and then to Medium on the next click.
            t.run("click Steve 14")
            assertEquals("Hanami » Particle density: Low.", t.messages("Steve").last())
            t.run("click Steve 14")
            assertTrue(t.slot("Steve", 14).contains("Currently: Medium"))
        }
    }

    @Test
    fun `admin menus give, revoke, equip and unequip for a player, with their permissions`() {
        TestServer(dir).use { t ->
            t.join("Alex", op = true)
            t.join("Steve")
            t.run("as Alex /hanami admin")
            // Slot 11 of the admin menu lists players. Steve's entry is found by its text, not its
            // position.
            t.run("click Alex 11")
            assertTrue(t.title("Alex").endsWith("Players (1/1)"))
            val steve = t.menu("Alex").second.entries.first { it.value.startsWith("Steve") }.key
            t.run("click Alex $steve")
            assertTrue(t.title("Alex").endsWith("Steve · All (1/1)"))
            val rainbow = t.menu("Alex").second.entries.first { it.value.startsWith("Rainbow Trail") }.key
            // A plain click gives the cosmetic, shift-left equips it on Steve, shift-right answers
            // Alex with a line naming it, and right-click revokes it.
            t.run("click Alex $rainbow")
            assertEquals("Hanami » You unlocked Rainbow Trail!", t.messages("Steve").last())
            assertTrue(t.slot("Alex", rainbow).contains("✔ Owned"))
            t.run("click Alex $rainbow shift_left")
            assertEquals("Hanami » Equipped Rainbow Trail.", t.messages("Steve").last())
            t.run("click Alex $rainbow shift_right")
            assertTrue(t.messages("Alex").last().contains("Rainbow Trail"))
            t.run("click Alex $rainbow right")
            assertEquals("Hanami » Took Rainbow Trail from Steve.", t.messages("Alex").last())
            // Slot 48 switches the player's view from All to Auras.
            t.run("click Alex 48")
            assertTrue(t.title("Alex").endsWith("Steve · Auras (1/1)"))

            // With the give permission removed, clicking slot 0 is refused.
            t.run("perm Alex hanami.command.give false")
            t.run("click Alex 0")
            assertEquals("Hanami » You don't have permission to do that.", t.messages("Alex").last())
            // Two back clicks return to the admin menu.
            t.run("click Alex 45")
            t.run("click Alex 45")
            assertTrue(t.title("Alex").endsWith("Admin"))
            t.run("perm Alex hanami.command.reload false")
            // Slot 15 reloads only with the reload permission, and the menu is closed after a
            // successful reload.
            t.run("click Alex 15")
            assertEquals("Hanami » You don't have permission to do that.", t.messages("Alex").last())
            t.run("perm Alex hanami.command.reload true")
            t.run("click Alex 15")
            assertTrue(t.messages("Alex").last().startsWith("Hanami » Reloaded"))
            assertNull(t.server.known("Alex").openMenu())
        }
    }

    @Test
    fun `the creator builds a cosmetic through clicks and chat, saves it and it can be worn at once`() {
        TestServer(dir).use { t ->
            t.join("Alex", op = true)
            t.run("as Alex /hanami admin")
            // Slot 13 opens the creator on a new draft named custom_1.
            t.run("click Alex 13")
            assertTrue(t.title("Alex").endsWith("Creator · custom_1"))
            t.run("click Alex 1")
            // Choosing a text field closes the menu so the answer can be typed in chat. A valid id
            // brings the creator back under the new name.
            assertFalse(t.server.known("Alex").openMenu() != null)
            // Spaces, capitals and the "!" make this id invalid. An id already in use is refused,
            // and "cancel" ends the prompt.
            t.run("chat Alex Bad Id!")
            assertEquals("Hanami » Bad Id! is not a valid id; use a-z, 0-9, _ and -.", t.messages("Alex").last())
            t.run("click Alex 1")
            t.run("chat Alex cherry_petals")
            assertEquals("Hanami » The id cherry_petals is already taken.", t.messages("Alex").last())
            t.run("click Alex 1")
            t.run("chat Alex cancel")
            assertEquals("Hanami » Cancelled.", t.messages("Alex").last())
            t.run("click Alex 1")
            t.run("chat Alex moon_ring")
            assertTrue(t.title("Alex").endsWith("Creator · moon_ring"))

            t.run("click Alex 2")
            // A colour tag in front of the name is accepted, and only the plain words are checked
            // in the item text.
            t.run("chat Alex <aqua>Moon Ring")
            assertTrue(t.slot("Alex", 2).contains("Moon Ring"))
            t.run("click Alex 3")
            t.run("chat Alex Glows at night")
            assertTrue(t.slot("Alex", 3).contains("Glows at night"))
            // A plain click on slot 5 changes the unlock mode to buying with money, and shift-left
            // asks for the price.
            t.run("click Alex 5")
            assertTrue(t.slot("Alex", 5).contains("Now: Buy with money"), t.slot("Alex", 5))
            t.run("click Alex 5 shift_left")
            t.run("chat Alex lots")
            assertEquals("Hanami » lots is not a valid number.", t.messages("Alex").last())
            t.run("click Alex 5 shift_left")
            // The thousands separator is dropped, so "1,000" is stored as 1000.
            t.run("chat Alex 1,000")
            assertTrue(t.slot("Alex", 5).contains("Price: 1000"), t.slot("Alex", 5))
            t.run("click Alex 10")
            assertTrue(t.slot("Alex", 10).contains("Now: 1.1"), t.slot("Alex", 10))
            t.run("click Alex 19 shift_left")
            t.run("chat Alex pink")
            assertEquals("Hanami » pink is not a colour like #ffb7c5.", t.messages("Alex").last())
            t.run("click Alex 19 shift_left")
            // A colour without "#" is accepted and shown in lowercase: 00FFAA becomes #00ffaa.
            t.run("chat Alex 00FFAA")
            assertTrue(t.slot("Alex", 19).contains("#00ffaa"))
            // After slot 18, slot 19 asks for a particle instead of a colour.
            t.run("click Alex 18")
            t.run("click Alex 19 shift_left")
            // An unknown name is refused, dust is refused because it needs extra data, and
            // minecraft:flame is accepted and shown without its namespace.
            t.run("chat Alex nope")
            assertEquals("Hanami » Unknown particle nope.", t.messages("Alex").last())
            t.run("click Alex 19 shift_left")
            t.run("chat Alex dust")
            assertTrue(t.messages("Alex").last().contains("needs"), t.messages("Alex").last())
            t.run("click Alex 19 shift_left")
            t.run("chat Alex minecraft:flame")
            assertTrue(t.slot("Alex", 19).contains("Now: flame"))
            t.run("click Alex 9")
            t.run("click Alex 9")
            t.run("click Alex 9")
            t.run("click Alex 9")
            t.run("click Alex 9")
            t.run("click Alex 9")
            t.run("click Alex 15")
            t.run("chat Alex MOONLIGHT-RING-TOO-LONG")
            // The check only needs the text to keep its start, MOONLIGHT-RI.
            assertTrue(t.slot("Alex", 15).contains("MOONLIGHT-RI"), t.slot("Alex", 15))
            t.run("click Alex 9 right")

            // Slot 47 previews the draft: the menu closes and Alex receives its particles within 5
            // ticks.
            t.run("click Alex 47")
            assertNull(t.server.known("Alex").openMenu())
            t.ticks(5)
            assertTrue(t.server.known("Alex").particles.isNotEmpty())

            t.run("as Alex /hanami admin")
            t.run("click Alex 13")
            // Reopening the creator returns to the same draft. Slot 51 saves it, and the two ticks
            // allow the confirmation to arrive.
            t.run("click Alex 51")
            t.ticks(2)
            assertEquals("Hanami » Saved Moon Ring as moon_ring.", t.messages("Alex").last())
            // The new entry sits under cosmetics and the file still begins with its section
            // comment, so saving kept the existing layout.
            assertTrue(File(t.dataFolder, "cosmetics.yml").readText().contains("\n  moon_ring:\n"))
            assertTrue(File(t.dataFolder, "cosmetics.yml").readText().startsWith("cosmetics:\n  # ── Trails"))
            // The saved cosmetic can be equipped straight away, without a reload.
            t.run("as Alex /hanami equip aura moon_ring")
            assertEquals("Hanami » Equipped Moon Ring.", t.messages("Alex").last())

            t.run("as Alex /hanami admin")
            t.run("click Alex 13")
            // After the save the creator starts a fresh custom_1 draft, and shift-left on slot 53
            // discards it.
            assertTrue(t.title("Alex").endsWith("Creator · custom_1"))
            t.run("click Alex 53 shift_left")
            assertEquals("Hanami » Draft discarded.", t.messages("Alex").last())
        }
    }
}
