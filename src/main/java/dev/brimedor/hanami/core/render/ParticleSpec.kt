package dev.brimedor.hanami.core.render

import org.bukkit.Color
import org.bukkit.Particle
import org.bukkit.block.data.BlockData
import org.bukkit.inventory.ItemStack

/**
 * The visual identity of a magic particle — a Bukkit [Particle] plus the
 * data the spawn call needs — but WITHOUT a location or emission pattern.
 *
 * Each subtype carries exactly the `data` its particle requires, which
 * makes the wrong combination (e.g. DUST with a BlockData) a compile
 * error rather than a runtime one. [data] yields the value to pass as
 * the spawn call's data parameter.
 */
sealed interface ParticleSpec {
    /** The Bukkit particle this spec spawns. */
    val particle: Particle

    /**
     * The data argument for the spawn call, optionally overriding any
     * baked-in colour with [tint].
     */
    fun data(tint: Color?): Any?

    /** A particle that needs no data. */
    data class Simple(override val particle: Particle) : ParticleSpec {
        override fun data(tint: Color?): Any? = null
    }

    /** [Particle.DUST] with a fixed colour. */
    data class Dust(val color: Color, val size: Float) : ParticleSpec {
        override val particle: Particle get() = Particle.DUST
        override fun data(tint: Color?): Any = tint?.let { Particle.DustOptions(it, size) } ?: dust
        /**
         * Built once so untinted spawns reuse one DustOptions; declared in the body, it stays out
         * of equals and hashCode.
         */
        private val dust = Particle.DustOptions(color, size)
    }

    /** [Particle.DUST_COLOR_TRANSITION] from one colour to another; a tint replaces the start colour. */
    data class DustTransition(val from: Color, val to: Color, val size: Float) : ParticleSpec {
        override val particle: Particle get() = Particle.DUST_COLOR_TRANSITION
        /**
         * A tint swaps only the start colour; [to] and [size] are kept, so the fade still ends on
         * [to].
         */
        override fun data(tint: Color?): Any =
            tint?.let { Particle.DustTransition(it, to, size) } ?: transition
        /**
         * Cached like Dust's options: one shared DustTransition for untinted calls, also excluded
         * from equality.
         */
        private val transition = Particle.DustTransition(from, to, size)
    }

    /**
     * Any particle whose data is a single [Color]. Pass the particle explicitly.
     */
    data class Colored(override val particle: Particle, val color: Color) : ParticleSpec {
        override fun data(tint: Color?): Any = tint ?: color
    }

    /** A block-data particle such as [Particle.BLOCK] or [Particle.FALLING_DUST]. */
    data class Block(override val particle: Particle, val block: BlockData) : ParticleSpec {
        /**
         * Block data carries no colour, so any tint is ignored.
         */
        override fun data(tint: Color?): Any = block
    }

    /** An item particle such as [Particle.ITEM]. */
    data class Item(override val particle: Particle, val item: ItemStack) : ParticleSpec {
        /**
         * Item data carries no colour, so any tint is ignored.
         */
        override fun data(tint: Color?): Any = item
    }
}
