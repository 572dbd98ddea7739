package dev.brimedor.hanami.core.compat

import org.bukkit.Server
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player

/**
 * Platform-specific capabilities. Every method returns `null` when the capability is absent on the
 * current platform, and callers must treat `null` as "feature unavailable — no-op", never as an
 * error.
 *
 * The Paper half ([PaperAdapter]) resolves Paper-only APIs by reflection; the Spigot half
 * ([SpigotAdapter]) provides none of them.
 */
interface PlatformAdapter {
    /** The platform this adapter serves. */
    val platform: Platform

    /**
     * The entity's body yaw. Null when unavailable, e.g. on Spigot.
     */
    fun bodyYaw(entity: LivingEntity): Float?

    /**
     * The players this entity is currently tracked by. Null when unavailable.
     */
    fun trackedBy(entity: Entity): Set<Player>?

    /**
     * Average server tick time in milliseconds. Paper-only; null elsewhere.
     */
    fun averageTickTimeMs(server: Server): Double?

    /**
     * Short labels describing the optional platform features that resolved.
     */
    val features: List<String>

    /**
     * Calling create without an argument runs Platform.detect again each time.
     */
    companion object {
        /**
         * Creates the adapter for [platform] (default: detected from the running server).
         */
        fun create(platform: Platform = Platform.detect()): PlatformAdapter =
            when (platform) {
                // Each call builds a new PaperAdapter and looks up its handles again, while Spigot
                // shares one object.
                Platform.Paper -> PaperAdapter()
                Platform.Spigot -> SpigotAdapter
            }
    }
}
