/*
 * Renders a cosmetic's layers at a projectile's position, either from a live projectile snapshot
 * or from a replayed effect recomputed on each call. Both entry points go through draw, which
 * orients by velocity, opens one emission and appends each layer's command to it. Replays keep no
 * state between calls.
 */
package dev.brimedor.hanami.cosmetics.projectile

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.core.tick.EffectSnapshot
import dev.brimedor.hanami.core.tick.ProjectileSnapshot
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import dev.brimedor.hanami.cosmetics.CosmeticModule
import dev.brimedor.hanami.cosmetics.RenderContext
import dev.brimedor.hanami.math.Mat3
import dev.brimedor.hanami.math.Vec3
import java.util.UUID

/**
 * Draws the effects attached to a thrown projectile. Replayed effects are
 * stateless — their path is a closed-form function of elapsed ticks.
 */
public class ProjectileModule : CosmeticModule {

    override val type: CosmeticType = CosmeticType.PROJECTILE

    /**
     * The emission is private to the owner only when the snapshot asks for a private view;
     * otherwise privateTo is null.
     */
    override fun renderOnProjectile(projectile: ProjectileSnapshot, ctx: RenderContext): Unit =
        draw(projectile.definition, projectile.ownerUuid, projectile.worldId,
            projectile.x, projectile.y, projectile.z,
            Vec3(projectile.vx, projectile.vy, projectile.vz),
            privateTo = projectile.ownerUuid.takeIf { projectile.privateView },
            salt = projectile.salt, ctx = ctx)

    /** A replay effect — follows a ballistic arc that restarts every [ARC_TICKS] ticks. */
    override fun renderEffect(effect: EffectSnapshot, ctx: RenderContext) {
        // The age wraps, so an effect aged 45 ticks is drawn at age 15 of its arc.
        val age = (effect.ageTicks % ARC_TICKS).toDouble()
        val x = effect.x + effect.vx * age
        // With vy 0.5 and age 10, y rises by 5 minus 2.5 from gravity, so it sits 2.5 above the
        // start.
        val y = effect.y + effect.vy * age - 0.5 * GRAVITY * age * age
        val z = effect.z + effect.vz * age

        // The velocity passed is the arc's derivative at this age, so the orientation follows the
        // curve's tangent.
        draw(effect.definition, effect.ownerUuid, effect.worldId, x, y, z,
            Vec3(effect.vx, effect.vy - GRAVITY * age, effect.vz),
            privateTo = effect.privateTo, salt = effect.salt, ctx = ctx)
    }

    private fun draw(
        definition: CosmeticDefinition, owner: UUID, world: UUID,
        x: Double, y: Double, z: Double, velocity: Vec3,
        privateTo: UUID?, salt: Int, ctx: RenderContext,
    ) {
        val orientation = Mat3.lookAlong(velocity)
        val emission = ctx.emission(
            ownerUuid = owner, worldId = world,
            x = x, y = y, z = z,
            privateTo = privateTo, attachedToOwner = false,
        )

        // All layers share one basis and anchor; a layer that renders null adds no command.
        for (layer in definition.layers) {
            ctx.layers.render(
                layer = layer, basis = orientation,
                ax = x, ay = y, az = z,
                tick = ctx.tick, step = ctx.step,
                salt = salt, random = ctx.random,
            )?.let { emission.commands.add(it) }
        }
    }

    private companion object {
        const val ARC_TICKS = 30
        const val GRAVITY = 0.05  // blocks/tick^2
    }
}
