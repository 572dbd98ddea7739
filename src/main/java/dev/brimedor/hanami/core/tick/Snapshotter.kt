package dev.brimedor.hanami.core.tick

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.api.player.DensityLevel
import dev.brimedor.hanami.config.HanamiSettings
import dev.brimedor.hanami.core.compat.PlatformAdapter
import dev.brimedor.hanami.core.effect.EffectManager
import dev.brimedor.hanami.core.effect.PreviewService
import dev.brimedor.hanami.core.profile.PlayerProfile
import dev.brimedor.hanami.core.profile.ProfileService
import dev.brimedor.hanami.core.visibility.VisibilityRules
import dev.brimedor.hanami.cosmetics.Behavior
import dev.brimedor.hanami.cosmetics.CosmeticRegistry
import dev.brimedor.hanami.cosmetics.TrailMode
import dev.brimedor.hanami.cosmetics.projectile.ProjectileTracker
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import java.util.UUID

/**
 * Captures a [TickSnapshot] for the current tick from live Bukkit state.
 *
 * Owns the per-player estimators that live for as long as the snapshotter does (velocity and body-yaw history are keyed by UUID
 * and pruned by [forget]).
 */
class Snapshotter(
    private val profiles: ProfileService,
    private val registry: () -> CosmeticRegistry,
    private val settings: () -> HanamiSettings,
    private val visibility: VisibilityRules,
    private val platform: PlatformAdapter,
    private val previews: PreviewService,
    private val projectiles: ProjectileTracker,
    private val effects: EffectManager,
) {
    /**
     * Last sampled position per player as a reused [x, y, z] array, updated in place each capture
     * rather than replaced.
     */
    private val lastPositions = HashMap<UUID, DoubleArray>()
    private val bodyYawEstimator = BodyYawEstimator()

    fun capture(tick: Long): TickSnapshot {
        val source = Bukkit.getOnlinePlayers()
        val players = ArrayList<PlayerSnapshot>(source.size)
        // Defaults are read once per capture, so every player in this snapshot uses the same
        // fallback values.
        val defaults = settings().defaults

        // The index is the player's position in this tick's online-player iteration, not a stable
        // identity; use the UUID for that.
        source.forEachIndexed { index, player ->
            val profile = profiles.get(player)
            players += snapshotPlayer(index, player, profile, tick, defaults.showOthers, defaults.density)
        }

        return TickSnapshot(
            tick = tick,
            settings = settings().render,
            players = players,
            projectiles = projectiles.snapshot(tick),
            effects = effects.snapshot(tick),
        )
    }

    private fun snapshotPlayer(
        index: Int,
        player: Player,
        profile: PlayerProfile?,
        tick: Long,
        defaultShowOthers: Boolean,
        defaultDensity: DensityLevel,
    ): PlayerSnapshot {
        val loc = player.location
        val uuid = player.uniqueId

        // A first sighting seeds the history with the current position, so the first velocity is
        // zero rather than a jump from the origin.
        val prev = lastPositions.getOrPut(uuid) { doubleArrayOf(loc.x, loc.y, loc.z) }
        // The teleport test below runs on the raw delta over the whole update interval: with
        // TELEPORT_SQ 16, any move longer than 4 blocks between snapshots is zeroed, whatever the
        // interval.
        var vx = loc.x - prev[0]
        var vy = loc.y - prev[1]
        var vz = loc.z - prev[2]
        // Teleports and respawns are not motion — never feed them to wings
        if (vx * vx + vy * vy + vz * vz > TELEPORT_SQ) {
            vx = 0.0
            vy = 0.0
            vz = 0.0
        }
        // Rescale per tick: snapshots are captured updateInterval ticks apart
        val ticks = settings().render.updateInterval
        // Example: a 1.2-block move with updateInterval 3 gives 0.4 blocks per tick.
        vx /= ticks
        vy /= ticks
        vz /= ticks
        // History advances even after a teleport, so the next delta is measured from the new spot.
        prev[0] = loc.x
        prev[1] = loc.y
        prev[2] = loc.z

        // The platform's value wins when it has one; the estimator is only a fallback and is fed
        // per-tick velocity.
        val body = platform.bodyYaw(player) ?: bodyYawEstimator.update(uuid, loc.yaw, vx, vz)

        val cosmetics = activeCosmetics(player, profile, tick)

        // Only walk for a water plane when a watersurface trail is actually live
        val needsWater = cosmetics.any { (it.definition.behavior as? Behavior.Trail)?.mode == TrailMode.WATER_SURFACE }
        // NaN means no water plane: either no water-surface trail is live or the player is not in
        // water.
        val waterY = if (needsWater && player.isInWater) waterSurface(player) else Double.NaN

        return PlayerSnapshot(
            index = index,
            player = player,
            uuid = uuid,
            worldId = player.world.uid,
            x = loc.x,
            y = loc.y,
            z = loc.z,
            yaw = loc.yaw,
            bodyYaw = body,
            pitch = loc.pitch,
            dx = vx,
            dy = vy,
            dz = vz,
            sneaking = player.isSneaking,
            gliding = player.isGliding,
            waterSurfaceY = waterY,
            showOthers = profile?.showOthers ?: defaultShowOthers,
            density = profile?.density ?: defaultDensity,
            cosmetics = cosmetics,
        )
    }

    /**
     * The cosmetics that apply to this player right now: trail, aura, and wings — the ATTACHED types that follow a player around the
     * world.
     */
    fun activeCosmetics(player: Player, profile: PlayerProfile?, tick: Long): List<ActiveCosmetic> {
        if (profile == null) return emptyList()
        // A hidden player gets no attached cosmetics, including previews.
        if (visibility.hiddenReason(player) != null) return emptyList()

        // The registry is read once, so every type resolves against the same registry.
        val currentRegistry = registry()
        val result = ArrayList<ActiveCosmetic>(3)
        for (type in ATTACHED_TYPES) {
            // Preview overrides the equipped cosmetic of the same type
            val preview = previews.active(player.uniqueId, type, tick)
            if (preview != null) {
                result += ActiveCosmetic(preview, privateView = true)
                continue
            }
            // An unequipped type, or an id the registry no longer knows, is skipped without error.
            val id = profile.equippedId(type) ?: continue
            val def = currentRegistry.get(id) ?: continue
            result += ActiveCosmetic(def, privateView = false)
        }
        return result
    }

    /**
     * The effective projectile cosmetic for [player] — equipped or previewed, same precedence as the attached set above. null when
     * nothing applies.
     */
    fun projectileCosmetic(player: Player, tick: Long): ActiveCosmetic? {
        val profile = profiles.get(player) ?: return null
        if (visibility.hiddenReason(player) != null) return null

        val preview = previews.active(player.uniqueId, CosmeticType.PROJECTILE, tick)
        if (preview != null) return ActiveCosmetic(preview, privateView = true)

        val id = profile.equippedId(CosmeticType.PROJECTILE) ?: return null
        val def = registry().get(id) ?: return null
        return ActiveCosmetic(def, privateView = false)
    }

    /** Drops per-player estimator state so the maps don't keep entries for players that are gone. */
    fun forget(uuid: UUID) {
        lastPositions.remove(uuid)
        bodyYawEstimator.forget(uuid)
    }

    /**
     * The surface Y of the water a submerged [player] is swimming in, or NaN if there is none. Walks up from the player's block
     * and returns the top water block's Y plus [WATER_HEIGHT].
     */
    private fun waterSurface(player: Player): Double {
        var block = player.location.block
        // At most two steps up: the player's own cell, then the block above it.
        repeat(MAX_WATER_SCAN) {
            val above = block.getRelative(0, 1, 0)
            // Example: player block at y 62 with no water at 63 gives 62.9.
            if (above.type != Material.WATER) return block.y + WATER_HEIGHT
            block = above
        }
        return Double.NaN
    }

    private companion object {
        /** The cosmetic types that follow the player's live position each tick. */
        val ATTACHED_TYPES = listOf(CosmeticType.TRAIL, CosmeticType.AURA, CosmeticType.WINGS)

        /** A "position delta" bigger than this (blocks squared) is a teleport, not motion. */
        const val TELEPORT_SQ = 16.0
        /**
         * Water deeper than this above the player's block yields NaN.
         */
        const val MAX_WATER_SCAN = 2
        const val WATER_HEIGHT = 0.9
    }
}
