/*
 * Renders a one-shot emote effect from its snapshot into a single emission at the effect's
 * position, created with attachedToOwner set to false. Each layer of the definition renders with
 * the effect's age in ticks as its tick. Layers that follow body yaw are oriented by the effect's
 * yaw, and the others use the identity.
 */
package dev.brimedor.hanami.cosmetics.emote

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.core.tick.EffectSnapshot
import dev.brimedor.hanami.cosmetics.CosmeticModule
import dev.brimedor.hanami.cosmetics.RenderContext
import dev.brimedor.hanami.math.Mat3

/**
 * Renders emotes as one-shot effects.
 */
class EmoteModule : CosmeticModule {

    override val type: CosmeticType = CosmeticType.EMOTE

    override fun renderEffect(effect: EffectSnapshot, ctx: RenderContext) {
        val progress = effect.progress
        // Computed only if some layer follows body yaw, then reused for every later such layer.
        val faced by lazy(LazyThreadSafetyMode.NONE) { Mat3.minecraftYaw(effect.yaw) }

        // Every layer is rendered with its timeline scale and the progress as alpha; salt is fixed at 0.
        val emission = ctx.emission(
            ownerUuid = effect.ownerUuid,
            worldId = effect.worldId,
            x = effect.x,
            y = effect.y,
            z = effect.z,
            privateTo = effect.privateTo,
            attachedToOwner = false,
        )
        for (layer in effect.definition.layers) {
            val basis = if (layer.animation.followBodyYaw) faced else Mat3.IDENTITY

            // Each layer reads its own timeline at the shared progress, so layers can scale
            // differently at the same moment.
            val scale = layer.animation.scaleAt(progress)
            // Layers for which the renderer returns null add no command to the emission.
            ctx.layers.render(
                layer = layer,
                basis = basis,
                ax = effect.x, ay = effect.y, az = effect.z,
                tick = effect.ageTicks,
                step = ctx.step,
                salt = 0,
                random = ctx.random,
                scale = scale,
                progress = progress,
            )?.let(emission.commands::add)
        }
    }
}
