/*
 * Checks the integrations that other plug-ins see: a Vault economy, PlaceholderAPI placeholders,
 * Essentials-based vanish detection, and the public HanamiApi with its cancellable events. Each
 * test builds its own server on the temporary folder and closes it through use. Tests assert on
 * log lines, chat, balances or received particles. Listeners registered partway through a test
 * receive the plug-in's own events, so a test can flip a captured flag to cancel or allow an
 * action.
 */
package dev.brimedor.hanami

import dev.brimedor.hanami.api.HanamiApi
import dev.brimedor.hanami.api.cosmetic.CosmeticId
import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.api.event.CosmeticEquipEvent
import dev.brimedor.hanami.api.event.CosmeticPlayEvent
import dev.brimedor.hanami.api.event.CosmeticUnequipEvent
import dev.brimedor.hanami.api.event.CosmeticUnlockEvent
import java.io.File
import java.util.logging.Level
import me.clip.placeholderapi.PlaceholderAPI
import org.bukkit.Particle
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Vault, PlaceholderAPI, vanish detection and the public API, as other plug-ins use them. */
class HooksTest {
    @TempDir
    lateinit var dir: File

    /**
     * Opens the main menu, then clicks Auras (slot 12), Sakura Halo (slot 11) and the confirm
     * button (slot 11 of the purchase menu).
     */
    private fun TestServer.buyHalo(name: String) {
        run("as $name /hanami")
        run("click $name 12")
        run("click $name 11")
        run("click $name 11")
    }

    @Test
    fun `a late vault economy makes priced cosmetics purchasable and the purchase check holds`() {
        TestServer(dir).use { t ->
            assertTrue(t.logged(Level.INFO).any { it.endsWith("Hooked into Vault (waiting for an economy plugin)") })
            // The economy service is looked up here so the test can read balances. The !! fails
            // the test if none was registered.
            val vault = t.server.servicesManager.load(net.milkbowl.vault.economy.Economy::class.java)!!
            t.join("Steve")
            t.run("eco Steve 10")
            t.buyHalo("Steve")
            // With $10 the $2500 halo is refused, and both amounts are shown with two decimals.
            assertEquals("Hanami » That costs $2500.00, you have $10.00.", t.messages("Steve").last())
            // eco adds to the balance: 10 + 2990 = 3000, which covers the 2500 price.
            t.run("eco Steve 2990")
            // The listener reads this var every time it fires, so changing it later changes the
            // outcome without registering again.
            var cancel = true
            t.server.pluginManager.registerEvents(object : Listener {
                @EventHandler
                fun onUnlock(event: CosmeticUnlockEvent) { event.isCancelled = cancel }
            }, t.plugin)
            t.buyHalo("Steve")
            assertEquals("Hanami » The unlock was cancelled.", t.messages("Steve").last())
            // The cancelled unlock charged nothing, so all 3000 is still there.
            assertEquals(3000.0, vault.getBalance(t.server.known("Steve")))
            cancel = false
            t.buyHalo("Steve")
            assertEquals("Hanami » Bought Sakura Halo for $2500.00.", t.messages("Steve").last())
            // 3000 - 2500 leaves 500 after the real purchase.
            assertEquals(500.0, vault.getBalance(t.server.known("Steve")))
            t.run("as Steve /hanami equip aura sakura_halo")
            // The bought halo is already equipped, so equipping it again is refused.
            assertEquals("Hanami » Sakura Halo is already equipped.", t.messages("Steve").last())
        }
    }

    @Test
    fun `placeholders answer from the player's profile`() {
        TestServer(dir).use { t ->
            val steve = t.join("Steve")
            t.run("as Steve /hanami equip trail cherry_petals")
            // Known placeholders are mixed with an unknown one. %hanami_nope% must come back
            // unchanged, and an empty aura slot reads None.
            val text = "%hanami_trail%|%hanami_trail_id%|%hanami_aura%|%hanami_unlocked_count%|%hanami_unlocked_count_trail%|%hanami_total_count%|%hanami_density%|%hanami_show_others%|%hanami_nope%"
            // Steve has 1 of 15 cosmetics unlocked (1 of them a trail), with the default high
            // density and show-others on.
            assertEquals("Cherry Petals|cherry_petals|None|1|1|15|high|true|%hanami_nope%", PlaceholderAPI.setPlaceholders(steve, text))
        }
    }

    @Test
    fun `the vanish hook attaches and a vanished wearer sends nothing`() {
        TestServer(dir).use { t ->
            assertTrue(t.logged(Level.INFO).any { it.endsWith("Hooked into vanish detection (Essentials)") })
            t.join("Steve")
            val alex = t.join("Alex")
            t.run("as Steve /hanami equip trail cherry_petals")
            t.run("vanish Steve on")
            // While Steve is vanished his walk sends Alex nothing. The same walk after unvanishing
            // does send particles, which shows the trail itself works.
            t.walk("Steve", 8)
            assertTrue(alex.particles.isEmpty())
            t.run("vanish Steve off")
            t.walk("Steve", 8)
            assertTrue(alex.particles.isNotEmpty())
        }
    }

    @Test
    fun `another plug-in uses the api, and listeners can cancel each action`() {
        TestServer(dir).use { t ->
            val steve = t.join("Steve")
            // The !! fails the test if get() finds no running API.
            val api = HanamiApi.get()!!
            assertEquals(15, api.cosmetics().size)
            assertEquals(4, api.cosmetics(CosmeticType.TRAIL).size)
            assertNull(api.cosmetic(CosmeticId.of("nope")))
            val cherry = api.cosmetic(CosmeticId.of("cherry_petals"))!!
            val rainbow = api.cosmetic(CosmeticId.of("rainbow_trail"))!!
            val burst = api.cosmetic(CosmeticId.of("blossom_burst"))!!
            assertNotNull(api.profile(steve))
            assertTrue(api.isUnlocked(steve, cherry))
            assertFalse(api.isUnlocked(steve, rainbow))
            // equip refuses a locked cosmetic unless bypassLock is set.
            assertFalse(api.equip(steve, rainbow))
            assertTrue(api.equip(steve, rainbow, bypassLock = true))
            assertEquals("rainbow_trail", api.profile(steve)!!.equipped[CosmeticType.TRAIL]?.value)
            // unequip reports whether anything was removed, so a second call on the empty slot
            // returns false.
            assertTrue(api.unequip(steve, CosmeticType.TRAIL))
            assertFalse(api.unequip(steve, CosmeticType.TRAIL))
            // Preview works on a cosmetic Steve has not unlocked, and within 5 ticks he receives
            // its particles.
            api.preview(steve, burst)
            t.ticks(5)
            assertTrue(steve.particles.any { it.particle() == Particle.DUST_COLOR_TRANSITION })

            // The emote and trail are equipped before the cancelling listener exists, so there is
            // something to unequip and play later.
            t.run("hanami give Steve heart_pop")
            t.run("as Steve /hanami equip emote heart_pop")
            t.run("as Steve /hanami equip trail cherry_petals")
            // From here on, every equip, unequip, play and unlock event is cancelled.
            t.server.pluginManager.registerEvents(object : Listener {
                @EventHandler fun onEquip(event: CosmeticEquipEvent) { event.isCancelled = true }
                @EventHandler fun onUnequip(event: CosmeticUnequipEvent) { event.isCancelled = true }
                @EventHandler fun onPlay(event: CosmeticPlayEvent) { event.isCancelled = true }
                @EventHandler fun onUnlock(event: CosmeticUnlockEvent) { event.isCancelled = true }
            }, t.plugin)
            assertFalse(api.equip(steve, rainbow, bypassLock = true))
            // Neither cosmetic is unlocked for Steve, so the lock message is what he sees.
            t.run("as Steve /hanami equip emote blossom_burst")
            assertEquals("Hanami » You haven't unlocked Blossom Burst yet.", t.messages("Steve").last())
            t.run("as Steve /hanami equip trail rainbow_trail")
            assertEquals("Hanami » You haven't unlocked Rainbow Trail yet.", t.messages("Steve").last())
            t.run("as Steve /hanami unequip trail")
            assertEquals("Hanami » Unequipping from Trails was cancelled.", t.messages("Steve").last())
            // The cancelled unequip leaves Cherry Petals in the trail slot.
            assertEquals("cherry_petals", api.profile(steve)!!.equipped[CosmeticType.TRAIL]?.value)
            t.run("as Steve /hanami emote")
            assertEquals("Hanami » The emote was cancelled.", t.messages("Steve").last())
            t.run("hanami give Steve blossom_burst")
            // The cancelled console give reports to the console, and the cosmetic stays locked.
            assertEquals("Hanami » The unlock was cancelled.", t.console().last())
            assertFalse(api.isUnlocked(steve, burst))
        }
    }
}
