package dev.brimedor.hanami.core.compat

import org.bukkit.Server
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player

/**
 * The Spigot adapter. Every optional capability is absent, so every method returns null.
 *
 * Stateless, so it is safe to treat as a singleton.
 */
object SpigotAdapter : PlatformAdapter {
    override val platform: Platform = Platform.Spigot

    override fun bodyYaw(entity: LivingEntity): Float? = null

    override fun trackedBy(entity: Entity): Set<Player>? = null

    override fun averageTickTimeMs(server: Server): Double? = null

    /**
     * Empty because nothing optional resolves on Spigot. The features list is the only way to tell
     * this apart from a Paper adapter whose lookups all failed.
     */
    override val features: List<String> = emptyList()
}
