package dev.brimedor.hanami.core.render

import dev.brimedor.hanami.core.compat.PlatformAdapter
import dev.brimedor.hanami.core.tick.PlayerSnapshot

import java.util.UUID

import org.bukkit.entity.Player

/**
 * Emits a [Frame] as particles to each eligible player.
 *
 * It receives an already-built frame and only sends what it describes.
 *
 * Viewer fan-out
 * --------------
 * The emission carries the indices of the players that are eligible to see it. Emitting iterates
 * just those, skipping ones that have gone offline or cannot see the owner.
 *
 * Density sub-sampling
 * --------------------
 * Points are sub-sampled *per player* using a Bresenham-style accumulator, so the reduction is
 * evenly spread across each command's points.
 */
class ParticleEmitter(private val platform: PlatformAdapter) {

    /** @return the number of particles actually sent this tick. */
    fun emit(frame: Frame, players: List<PlayerSnapshot>): Int {
        if (frame.emissions.isEmpty()) return 0
        // Only owners in this tick's snapshot are found. Any other owner is null and gets no
        // visibility filtering.
        val byUuid = HashMap<UUID, Player>(players.size).apply {
            players.forEach { put(it.uuid, it.player) }
        }

        var sent = 0
        for (emission in frame.emissions) {
            val owner = byUuid[emission.ownerUuid]
            // Fetched once per emission rather than once per viewer.
            val tracked = if (owner != null && emission.attachedToOwner) platform.trackedBy(owner) else null

            for (index in emission.viewers) {
                // Indices outside the snapshot list are skipped.
                val snap = players.getOrNull(index) ?: continue
                val viewer = snap.player
                if (!viewer.isOnline) continue

                // Attached emissions use the owner's tracked set; others fall back to canSee.
                val visible = when {
                    // An owner missing from the snapshot, or the owner themself as viewer, always
                    // sees the emission.
                    owner == null || viewer === owner -> true
                    tracked != null -> tracked.contains(viewer)
                    else -> viewer.canSee(owner)
                }
                if (!visible) continue

                sent += sendTo(viewer, emission, snap.density.fraction)
            }
        }
        return sent
    }

    private fun sendTo(viewer: Player, emission: Emission, fraction: Double): Int {
        var sent = 0
        for (command in emission.commands) {
            val coords = command.coords
            val points = command.points
            // Starts just under 1, so the first point is sent whenever fraction is positive.
            // Fraction 0.5 sends points 0, 2, 4…, fraction 1 sends all, and 0 sends none. It
            // resets for each command.
            var accumulator = 0.999_999_999
            for (i in 0 until points) {
                accumulator += fraction
                if (accumulator < 1.0) continue
                accumulator -= 1.0

                val base = i * 3
                viewer.spawnParticle(
                    command.particle,
                    coords[base], coords[base + 1], coords[base + 2],
                    command.count, command.offsetX, command.offsetY, command.offsetZ,
                    command.extra, command.data,
                )
                // Counts spawn calls, not the command's count field.
                sent++
            }
        }

        return sent
    }
}
