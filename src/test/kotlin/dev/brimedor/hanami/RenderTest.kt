/*
 * Checks where, and to whom, cosmetic particles are sent by inspecting the particles each player
 * has received. world starts a server whose config.yml can be rewritten by a string transform,
 * puts Alex at x 2.5, gives Steve nine cosmetics by command and runs the test with both players.
 * got filters one player's received list by particle type. Tests equip a cosmetic, advance ticks
 * or walk, then compare particle coordinates with the wearer's position.
 */
package dev.brimedor.hanami

import java.io.File
import org.bukkit.Particle
import org.bukkit.craftbukkit.CraftPlayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** What each viewer's client is sent once cosmetics render. */
class RenderTest {
    @TempDir
    lateinit var dir: File

    /** A server with Steve (the wearer, who owns every cosmetic) and Alex beside him. */
    private fun world(config: (String) -> String = { it }, test: TestServer.(CraftPlayer, CraftPlayer) -> Unit) {
        // The built config text passes through config and is written into the data folder before
        // start, so a test can change one setting.
        TestServer(dir, beforeStart = { File(it, "config.yml").writeText(config(File("target/classes/config.yml").readText())) }).use { t ->
            t.join("Steve", op = true)
            t.join("Alex")
            t.run("move Alex 2.5 64 0.5")
            listOf("rainbow_trail", "ember_steps", "ripple_trail", "sakura_halo", "soul_flame", "petal_wings", "heart_arrows", "blossom_burst", "victory_spiral")
                .forEach { t.run("hanami give Steve $it") }
            t.test(t.server.known("Steve"), t.server.known("Alex"))
        }
    }

    /**
     * Reads the list while holding the player's monitor and returns a filtered copy, so clearing
     * the list later does not alter the result.
     */
    private fun CraftPlayer.got(particle: Particle) = synchronized(this) { particles.filter { it.particle() == particle } }

    @Test
    fun `trails draw behind, at the feet and on water while moving, and linger drops stay`() = world { steve, alex ->
        run("as Steve /hanami equip trail cherry_petals")
        ticks(10)
        // Ten idle ticks send no petals; they appear only while Steve walks.
        assertTrue(alex.got(Particle.CHERRY_LEAVES).isEmpty())
        walk("Steve", 12)
        val behind = alex.got(Particle.CHERRY_LEAVES)
        assertTrue(behind.isNotEmpty())
        // Every petal is at a lower x than Steve, which is behind a walker heading toward +x, and
        // above y 64.
        assertTrue(behind.all { it.x() < steve.location.x && it.y() > 64.0 })

        run("as Steve /hanami equip trail rainbow_trail")
        walk("Steve", 12)
        val feet = alex.got(Particle.DUST)
        // In feet mode every point stays below y 64.3.
        assertTrue(feet.isNotEmpty() && feet.all { it.y() < 64.3 }, feet.toString())

        run("as Steve /hanami equip trail ember_steps")
        walk("Steve", 12)
        val dropped = alex.got(Particle.SOUL_FIRE_FLAME).size
        ticks(10)
        // The count grows over the 10 ticks after walking stops, so dropped particles keep being
        // sent.
        assertTrue(alex.got(Particle.SOUL_FIRE_FLAME).size > dropped)

        run("as Steve /hanami equip trail ripple_trail")
        walk("Steve", 12)
        assertTrue(alex.got(Particle.BUBBLE_POP).isEmpty())
        // Water blocks at y 64 from x 0 to 20 make ripples appear, and only at the surface,
        // between y 64.9 and 65.0.
        for (x in 0..20) run("block world $x 64 0 WATER")
        walk("Steve", 8)
        val ripples = alex.got(Particle.BUBBLE_POP)
        assertTrue(ripples.isNotEmpty() && ripples.all { it.y() in 64.9..65.0 }, ripples.toString())
    }

    @Test
    fun `auras circle the wearer, and an idle-only aura stops while moving`() = world { steve, alex ->
        run("as Steve /hanami equip aura sakura_halo")
        ticks(10)
        val halo = alex.got(Particle.DUST_COLOR_TRANSITION)
        // The halo floats above y 66 and within half a block of Steve's x.
        assertTrue(halo.isNotEmpty() && halo.all { it.y() > 66.0 && Math.abs(it.x() - steve.location.x) < 0.5 })

        run("as Steve /hanami equip aura soul_flame")
        ticks(10)
        assertTrue(alex.got(Particle.SOUL_FIRE_FLAME).isNotEmpty())
        walk("Steve", 3)
        // The list is cleared after the first 3 steps, so only the next 10 walking steps decide
        // whether the idle-only aura stopped.
        alex.particles.clear()
        walk("Steve", 10)
        assertTrue(alex.got(Particle.SOUL_FIRE_FLAME).isEmpty())
    }

    @Test
    fun `wings sit on the back, flap, tuck while sneaking and flatten while gliding`() = world { steve, alex ->
        run("as Steve /hanami equip wings petal_wings")
        ticks(6)
        val open = alex.got(Particle.DUST_COLOR_TRANSITION)
        // Open wings sit at a lower z than Steve, which is his back for the way he faces.
        assertTrue(open.isNotEmpty() && open.all { it.z() < steve.location.z })
        // Mean y of the points; sneaking must lower it by more than 0.1.
        val height = { points: List<CraftPlayer.SentParticle> -> points.sumOf { it.y() } / points.size }
        alex.particles.clear()
        run("sneak Steve on")
        ticks(6)
        val tucked = alex.got(Particle.DUST_COLOR_TRANSITION)
        assertTrue(height(tucked) < height(open) - 0.1, "${height(tucked)} vs ${height(open)}")
        alex.particles.clear()
        run("sneak Steve off")
        run("glide Steve on")
        ticks(6)
        val flat = alex.got(Particle.DUST_COLOR_TRANSITION)
        // Heights are compared as sorted lists, so only a change in position counts, not the order
        // the points were sent in.
        assertNotEquals(open.map { it.y() }.sorted(), flat.map { it.y() }.sorted())
    }

    @Test
    fun `an arrow shot by the wearer trails particles until it lands, and the preview sends its arc`() = world { steve, alex ->
        run("as Steve /hanami equip projectile heart_arrows")
        run("shoot Steve")
        ticks(20)
        val hearts = alex.got(Particle.HEART)
        assertTrue(hearts.size >= 2)
        // Each heart has a larger z than the one before, following the arrow's flight.
        assertTrue(hearts.zipWithNext().all { (a, b) -> b.z() > a.z() })
        alex.particles.clear()
        // No hearts arrive in the 10 ticks after clearing, because the trail stops once the arrow
        // has landed.
        ticks(10)
        assertTrue(alex.got(Particle.HEART).isEmpty())

        run("as Steve /hanami preview heart_arrows")
        ticks(20)
        // The preview arc is sent only to Steve.
        assertTrue(steve.got(Particle.HEART).size >= 2)
        assertTrue(alex.got(Particle.HEART).isEmpty())
    }

    @Test
    fun `emotes play on command at the wearer and on kills at the victim`() = world({ it.replace("on-mob-kill: false", "on-mob-kill: true") }) { steve, alex ->
        run("as Steve /hanami equip emote blossom_burst")
        run("as Steve /hanami emote")
        ticks(10)
        val burst = alex.got(Particle.DUST_COLOR_TRANSITION)
        assertTrue(burst.isNotEmpty() && burst.all { Math.abs(it.x() - steve.location.x) < 3 })

        run("as Steve /hanami equip emote victory_spiral")
        // Steve at x 10.5 kills Alex at x 2.5. The fireworks must appear near x 2.5, at the victim
        // rather than the killer.
        run("move Steve 10.5 64 0.5")
        run("kill Steve Alex")
        ticks(10)
        assertTrue(steve.got(Particle.FIREWORK).any { Math.abs(it.x() - 2.5) < 1.5 })
        steve.particles.clear()
        run("kill Steve mob")
        ticks(10)
        // For the mob kill, the fireworks are expected near x 12.5.
        assertTrue(steve.got(Particle.FIREWORK).any { Math.abs(it.x() - 12.5) < 1.5 })
    }

    @Test
    fun `a sphere filled by volume reaches as far above its centre as below`() = world { steve, alex ->
        val cosmetics = File(dataFolder, "cosmetics.yml")
        // Adds shell: false to the 48-point shape of radius 1.5, so the sphere is filled by
        // volume. The reload then picks up the edit.
        cosmetics.writeText(cosmetics.readText().replace("radius: 1.5\n      points: 48", "radius: 1.5\n      points: 48\n      shell: false"))
        run("hanami reload")
        run("as Steve /hanami equip emote blossom_burst")
        run("as Steve /hanami emote")
        ticks(34)
        alex.particles.clear()
        // Clearing at tick 34 and waiting 3 more ticks samples a short window of the burst.
        ticks(3)
        // The sphere's centre is taken one block above Steve's feet.
        val centre = steve.location.clone().add(0.0, 1.0, 0.0)
        val reach = alex.got(Particle.DUST_COLOR_TRANSITION).groupBy { it.y() > centre.y }
            .mapValues { (_, points) -> points.map { Math.sqrt(Math.pow(it.x() - centre.x, 2.0) + Math.pow(it.y() - centre.y, 2.0) + Math.pow(it.z() - centre.z, 2.0)) }.average() }
        // The mean distance of the points above the centre must match the mean below to within
        // 15%: a mean of 1.0 below allows 0.85 to 1.15 above.
        assertTrue(Math.abs(reach[true]!! - reach[false]!!) < 0.15 * reach[false]!!, reach.toString())
    }

    @Test
    fun `hidden wearers send nothing`() = world({ it.replace("world-blacklist: []", "world-blacklist: [nether]") }) { steve, alex ->
        run("as Steve /hanami equip aura sakura_halo")
        // Each pair first hides Steve and then shows him again. The hit has no undo, so only its
        // hidden window is checked.
        val hidden = listOf(
            "gamemode Steve spectator" to "gamemode Steve survival",
            "invisible Steve on" to "invisible Steve off",
            "world Steve nether" to "world Steve world",
            "kill Alex Steve" to "respawn Steve",
            "hit Alex Steve" to null,
        )
        for ((hide, show) in hidden) {
            run(hide)
            // Three ticks let the change take effect before clearing, so only the next 8 ticks are
            // judged.
            ticks(3)
            alex.particles.clear()
            ticks(8)
            assertTrue(alex.got(Particle.DUST_COLOR_TRANSITION).isEmpty(), hide)
            show?.let { run(it); ticks(8); assertTrue(alex.got(Particle.DUST_COLOR_TRANSITION).isNotEmpty(), it) }
        }
        // After dying, Steve receives none of his own halo either.
        steve.die(null)
        ticks(3)
        steve.particles.clear()
        ticks(8)
        assertTrue(steve.got(Particle.DUST_COLOR_TRANSITION).isEmpty())
    }

    @Test
    fun `viewers get what their show-others, density and distance allow`() = world { steve, alex ->
        run("as Steve /hanami equip aura sakura_halo")
        run("hanami give Alex sakura_halo")
        run("as Alex /hanami equip aura sakura_halo")
        ticks(20)
        // Alex also wears the halo, so the high-density count includes both halos.
        val high = alex.got(Particle.DUST_COLOR_TRANSITION).size
        run("as Alex /hanami")
        run("click Alex 21")
        // Settings slot 14 sets density to Low. The count must drop but not reach zero.
        run("click Alex 14")
        alex.particles.clear()
        ticks(20)
        val low = alex.got(Particle.DUST_COLOR_TRANSITION).size
        assertTrue(low in 1 until high, "$low of $high")

        // Slot 12 hides other players' cosmetics. Alex then gets only points near himself, while
        // Steve still sees Alex's halo.
        run("click Alex 12")
        alex.particles.clear()
        ticks(10)
        assertTrue(alex.got(Particle.DUST_COLOR_TRANSITION).all { Math.abs(it.x() - alex.location.x) < 1 })
        assertTrue(steve.got(Particle.DUST_COLOR_TRANSITION).any { Math.abs(it.x() - alex.location.x) < 1 })

        // At x 200.5 Alex is out of range, so Steve gets none of Alex's halo.
        run("move Alex 200.5 64 0.5")
        steve.particles.clear()
        ticks(10)
        assertTrue(steve.got(Particle.DUST_COLOR_TRANSITION).none { Math.abs(it.x() - alex.location.x) < 1 })
    }

    @Test
    fun `budgets cap the points, and sync compute delivers too`() = world({
        // The per-player budget drops to 10 points, and particle computation runs synchronously.
        it.replace("per-player: 200", "per-player: 10").replace("async-compute: true", "async-compute: false")
    }) { _, alex ->
        run("as Steve /hanami equip aura sakura_halo")
        ticks(1)
        alex.particles.clear()
        ticks(1)
        // One tick's points for Alex must number between 1 and 10. No SEVERE log lines means the
        // synchronous path ran without logged errors.
        val perTick = alex.got(Particle.DUST_COLOR_TRANSITION).size
        assertTrue(perTick in 1..10, "$perTick")
        assertEquals(0, logged(java.util.logging.Level.SEVERE).size)
    }
}
