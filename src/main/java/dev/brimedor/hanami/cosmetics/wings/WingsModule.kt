package dev.brimedor.hanami.cosmetics.wings

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.core.tick.ActiveCosmetic
import dev.brimedor.hanami.core.tick.PlayerSnapshot
import dev.brimedor.hanami.cosmetics.Behavior
import dev.brimedor.hanami.cosmetics.CosmeticModule
import dev.brimedor.hanami.cosmetics.RenderContext
import dev.brimedor.hanami.math.Mat3
import dev.brimedor.hanami.math.Vec3

/**
 * Back-mounted wings: each layer is drawn twice, once per side, the left side mirrored
 * with [Mat3.MIRROR_X].
 * Behaviours:
 *  - resting: a fixed sweep plus the layer's optional flap oscillation.
 *  - gliding: a flat, fixed sweep.
 *  - sneaking (when the behaviour tucks): a steep fixed sweep, lowered and tilted further.
 */
class WingsModule : CosmeticModule {
    override val type: CosmeticType = CosmeticType.WINGS

    override fun renderOnPlayer(player: PlayerSnapshot, cosmetic: ActiveCosmetic, ctx: RenderContext) {
        val def = cosmetic.definition
        val behavior = def.behavior as? Behavior.Wings ?: return

        val yawMat = Mat3.minecraftYaw(player.bodyYaw)
        val tucked = behavior.sneakTuck && player.sneaking

        // Anchor on the back: offset along the body's -Z, lowered while tucking.
        val drop = if (tucked) SNEAK_DROP else 0.0
        // Rotating by body yaw makes behavior.back a distance behind the body whatever way the
        // player faces.
        val back = yawMat.transform(Vec3(0.0, 0.0, -behavior.back))
        val ax = player.x + back.x
        val ay = player.y + (behavior.height - drop)
        val az = player.z + back.z

        // Tilt around the model's X axis, with extra tilt while tucked.
        val pitchRad = Math.toRadians(-(behavior.tilt + if (tucked) SNEAK_EXTRA_TILT else 0.0))
        val tiltMat = Mat3.rotationX(pitchRad)

        // Phase is salt % 1000 as a fraction, e.g. salt 12345 gives 0.345; it takes the sign of
        // salt.
        val phase = (player.salt % 1000) / 1000.0
        val em = ctx.emission(player.uuid, player.worldId, ax, ay, az,
            privateTo = if (cosmetic.privateView) player.uuid else null)

        for (layer in def.layers) {
            val flap = layer.animation.flap

            // Sweep angle around the model's Y axis, in degrees.
            val sweepDeg = when {
                // Tucking is checked first, so a player who is both sneaking and gliding gets the
                // tucked sweep.
                tucked -> TUCKED_SWEEP
                player.gliding -> GLIDE_SWEEP        // no flap while gliding
                else -> REST_SWEEP + (flap?.at(ctx.tick, phase) ?: 0.0)
            }
            val sweep = Mat3.rotationY(Math.toRadians(sweepDeg))
            val right = tiltMat * sweep
            // The mirror sits between tilt and sweep, so both wings share one sweep angle and the
            // left is reflected before the tilt is applied.
            val left = tiltMat * Mat3.MIRROR_X * sweep

            // Both sides share the same anchor and yaw basis and differ only in the side matrix.
            for (side in arrayOf(right, left)) {
                ctx.layers.render(layer, yawMat, ax, ay, az,
                    tick = ctx.tick, step = ctx.step, salt = player.salt, random = ctx.random,
                    scale = behavior.scale, extraLocal = side)?.let(em.commands::add)
            }
        }
    }

    private companion object {
        const val REST_SWEEP = 22.0     // resting sweep, in degrees
        const val GLIDE_SWEEP = 4.0     // nearly flat while gliding
        const val TUCKED_SWEEP = 68.0   // folded while sneak-tucked
        const val SNEAK_DROP = 0.22
        const val SNEAK_EXTRA_TILT = 12.0
    }
}
