/*
 * Holds per-type cosmetic tuning as a sealed set of data classes, each pinning its own
 * CosmeticType, so an exhaustive when over Behavior needs no else branch.
 */
package dev.brimedor.hanami.cosmetics

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import org.bukkit.entity.EntityType

/**
 * Per-type tuning, one variant per [CosmeticType].
 */
sealed interface Behavior {
    /**
     * Each variant answers with one fixed constant, so a variant's type can never disagree with
     * its class.
     */
    val type: CosmeticType

    data class Wings(
        val scale: Double,
        val tilt: Double,
        val height: Double,
        val back: Double,
        /** Fold the wings away while sneaking. */
        val sneakTuck: Boolean,
    ) : Behavior {
        /**
         * Being a getter outside the constructor, type is left out of the generated equals,
         * hashCode, toString and copy.
         */
        override val type get() = CosmeticType.WINGS
    }

    data class Trail(
        val minSpeed: Double,
        val mode: TrailMode,
        val lingerTicks: Int,
        val dropIntervalTicks: Int,
    ) : Behavior {
        override val type get() = CosmeticType.TRAIL
    }

    data class Aura(
        val idleOnly: Boolean,
    ) : Behavior {
        override val type get() = CosmeticType.AURA
    }

    data class Projectile(
        val appliesTo: Set<EntityType>,
        val maxLifetimeTicks: Int,
    ) : Behavior {
        override val type get() = CosmeticType.PROJECTILE
    }

    data class Emote(
        val durationTicks: Int,
        val triggers: Set<EmoteTrigger>,
        val cooldownSeconds: Int,
    ) : Behavior {
        override val type get() = CosmeticType.EMOTE
    }
}
