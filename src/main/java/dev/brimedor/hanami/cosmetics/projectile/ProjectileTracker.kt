package dev.brimedor.hanami.cosmetics.projectile

import dev.brimedor.hanami.core.tick.ActiveCosmetic
import dev.brimedor.hanami.core.tick.ProjectileSnapshot
import dev.brimedor.hanami.cosmetics.Behavior
import java.util.UUID
import org.bukkit.entity.AbstractArrow
import org.bukkit.entity.Player
import org.bukkit.entity.Projectile
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.ProjectileLaunchEvent

/**
 * Tracks projectiles this server owns for cosmetic purposes.
 *
 * The bullet's owner is derived from the projectile's shooter, never injected
 * — you fire your own bullets.
 */
public class ProjectileTracker(
    private val cosmeticFor: (Player) -> ActiveCosmetic?,
    private val currentTick: () -> Long,
    /** Hard ceiling on simultaneous projectiles. Oldest shot drops off first. */
    private val maxTracked: Int = 256,
) : Listener {

    private val tracked = ArrayList<Tracked>()

    private class Tracked(
        val entity: Projectile,
        val ownerUuid: UUID,
        val cosmetic: ActiveCosmetic,
        val behavior: Behavior.Projectile,
        val startTick: Long,
    )

    /**
     * MONITOR with ignoreCancelled runs after other handlers and skips cancelled launches. Only
     * shots that actually fire get tracked.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public fun onLaunch(event: ProjectileLaunchEvent) {
        val shot = event.entity
        val owner = shot.shooter as? Player ?: return
        val active = cosmeticFor(owner) ?: return
        val behavior = active.definition.behavior as? Behavior.Projectile ?: return
        // An empty appliesTo means every projectile type qualifies.
        if (behavior.appliesTo.isNotEmpty() && shot.type !in behavior.appliesTo) return

        // At capacity, the oldest shot drops off.
        if (tracked.size >= maxTracked) tracked.removeAt(0)
        // Entries are appended in launch order, so index 0 is always the oldest shot. Capacity
        // eviction relies on this.
        tracked.add(Tracked(shot, owner.uniqueId, active, behavior, currentTick()))
    }

    /**
     * Snapshot the live projectiles for the tick pipeline. Landed, dead,
     * block-stuck and overage projectiles retire in the same pass.
     */
    public fun snapshot(tick: Long): List<ProjectileSnapshot> {
        // The lifetime check is strict. With start 1000 and max 100, the shot is kept through tick
        // 1100 and dropped at 1101.
        tracked.removeIf { t ->
            val e = t.entity
            !e.isValid
                || ((e as? AbstractArrow)?.isInBlock == true)
                || e.isOnGround
                || tick - t.startTick > t.behavior.maxLifetimeTicks
        }

        if (tracked.isEmpty()) return emptyList()

        return tracked.map { t ->
            val loc = t.entity.location
            val vel = t.entity.velocity
            ProjectileSnapshot(
                ownerUuid = t.ownerUuid,
                worldId = t.entity.world.uid,
                x = loc.x, y = loc.y, z = loc.z,
                vx = vel.x, vy = vel.y, vz = vel.z,
                ageTicks = (tick - t.startTick).toInt(),
                definition = t.cosmetic.definition,
                privateView = t.cosmetic.privateView,
                salt = t.entity.entityId,
            )
        }
    }

    public fun clear(): Unit = tracked.clear()

    public val size: Int get() = tracked.size
}
