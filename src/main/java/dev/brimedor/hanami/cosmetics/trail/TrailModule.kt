package dev.brimedor.hanami.cosmetics.trail

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.core.effect.SpawnRequest
import dev.brimedor.hanami.core.render.Cadence
import dev.brimedor.hanami.core.tick.ActiveCosmetic
import dev.brimedor.hanami.core.tick.EffectSnapshot
import dev.brimedor.hanami.core.tick.PlayerSnapshot
import dev.brimedor.hanami.cosmetics.Behavior
import dev.brimedor.hanami.cosmetics.CosmeticModule
import dev.brimedor.hanami.cosmetics.RenderContext
import dev.brimedor.hanami.cosmetics.TrailMode
import dev.brimedor.hanami.math.Mat3

/**
 * Trail cosmetics: the layers are drawn at an anchor picked by the trail mode (feet,
 * water surface, or a step behind the player). The behaviour only changes *where* they
 * are drawn; the visuals go through the shared layer renderer.
 *
 * With `lingerTicks > 0` the trail instead drops a [SpawnRequest.Linger] at the mode
 * anchor on the `dropIntervalTicks` cadence rather than drawing live.
 */
class TrailModule : CosmeticModule {
    override val type: CosmeticType = CosmeticType.TRAIL

    override fun renderOnPlayer(player: PlayerSnapshot, cosmetic: ActiveCosmetic, ctx: RenderContext) {
        val def = cosmetic.definition
        val behavior = def.behavior as? Behavior.Trail ?: return

        // Below the minimum speed nothing is drawn or dropped, so a standing player leaves no
        // trail in either mode.
        if (player.speed < behavior.minSpeed) return
        // The water-surface anchor is only used while the player is in water.
        if (behavior.mode == TrailMode.WATER_SURFACE && !player.inWater) return

        val (x, y, z) = anchor(player, behavior.mode)
        // The yaw basis is built once per player, and only when some layer follows body yaw.
        val needsBasis = def.layers.any { it.animation.followBodyYaw }
        val basis: Mat3 = if (needsBasis) Mat3.minecraftYaw(player.bodyYaw) else Mat3.IDENTITY
        val privateTo = if (cosmetic.privateView) player.uuid else null

        // Lingering trails never draw live: each firing of the cadence drops one stamp, and the
        // return below skips the live layers even on ticks that don't fire.
        if (behavior.lingerTicks > 0) {
            if (Cadence.fires(ctx.tick, behavior.dropIntervalTicks, player.salt, ctx.step)) {
                ctx.spawn(
                    SpawnRequest.Linger(
                        definition = def,
                        ownerUuid = player.uuid,
                        privateTo = privateTo,
                        worldId = player.worldId,
                        x = x, y = y, z = z,
                        yaw = player.bodyYaw,
                        durationTicks = behavior.lingerTicks,
                    )
                )
            }
            return
        }

        val em = ctx.emission(player.uuid, player.worldId, x, y, z, privateTo)
        for (layer in def.layers) {
            val layerBasis = if (layer.animation.followBodyYaw) basis else Mat3.IDENTITY
            ctx.layers.render(
                layer = layer,
                basis = layerBasis,
                ax = x, ay = y, az = z,
                tick = ctx.tick,
                step = ctx.step,
                salt = player.salt,
                random = ctx.random,
            )?.let(em.commands::add)
        }
    }

    /**
     * Draws a dropped stamp at its own position, using its age as the tick and its
     * progress to scale each layer.
     */
    override fun renderEffect(effect: EffectSnapshot, ctx: RenderContext) {
        val def = effect.definition
        val em = ctx.emission(
            ownerUuid = effect.ownerUuid,
            worldId = effect.worldId,
            x = effect.x, y = effect.y, z = effect.z,
            privateTo = effect.privateTo,
        )
        val progress = effect.progress
        for (layer in def.layers) {
            val basis = if (layer.animation.followBodyYaw) Mat3.minecraftYaw(effect.yaw) else Mat3.IDENTITY
            ctx.layers.render(
                layer = layer,
                basis = basis,
                ax = effect.x, ay = effect.y, az = effect.z,
                tick = effect.ageTicks,
                step = ctx.step,
                salt = 0,
                random = ctx.random,
                scale = layer.animation.scaleAt(progress),
                progress = progress,
            )?.let(em.commands::add)
        }
    }

    /** Draw anchor for the trail mode; BEHIND sits a fixed distance back along the horizontal heading. */
    private fun anchor(p: PlayerSnapshot, mode: TrailMode): Triple<Double, Double, Double> = when (mode) {
        TrailMode.WATER_SURFACE -> Triple(p.x, p.waterSurfaceY + 0.02, p.z)
        TrailMode.FEET -> Triple(p.x, p.y + 0.05, p.z)
        TrailMode.BEHIND -> {
            val h = p.horizontalSpeed
            // The threshold keeps the heading division below away from near-zero speeds.
            if (h < 1.0E-4) {
                Triple(p.x, p.y + 0.1, p.z)      // no horizontal heading to step back along
            } else {
                // Unit heading in the horizontal plane.
                val ux = p.dx / h
                val uz = p.dz / h
                // Example: dx 0.3, dz 0.4, h 0.5 gives heading (0.6, 0.8), so the anchor sits 0.21
                // back in x and 0.28 back in z.
                Triple(
                    p.x - ux * BEHIND_DISTANCE,
                    p.y + 0.1,
                    p.z - uz * BEHIND_DISTANCE,
                )
            }
        }
    }

    private companion object {
        // Behind-mode drop distance from the player, in blocks.
        const val BEHIND_DISTANCE = 0.35
    }
}
