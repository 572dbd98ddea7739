/*
 * Renders an aura around a player each time renderOnPlayer is called. It returns early when the
 * definition's behavior is not an aura, or when an idle-only aura's wearer is moving. Otherwise it
 * opens one emission at the player's position and renders every layer of the definition into it. A
 * private view limits that emission to the wearer.
 */
package dev.brimedor.hanami.cosmetics.aura

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.core.tick.ActiveCosmetic
import dev.brimedor.hanami.core.tick.PlayerSnapshot
import dev.brimedor.hanami.cosmetics.Behavior
import dev.brimedor.hanami.cosmetics.CosmeticModule
import dev.brimedor.hanami.cosmetics.RenderContext
import dev.brimedor.hanami.math.Mat3

/**
 * Renders aura cosmetic layers around their wearer.
 */
class AuraModule : CosmeticModule {

    override val type: CosmeticType = CosmeticType.AURA

    override fun renderOnPlayer(player: PlayerSnapshot, cosmetic: ActiveCosmetic, ctx: RenderContext) {
        val def = cosmetic.definition
        val behavior = def.behavior as? Behavior.Aura ?: return
        // With idleOnly set, a speed of 0.05 skips the aura, while exactly 0.03 still renders it
        // because the test is strictly greater.
        if (behavior.idleOnly && player.horizontalSpeed > IDLE_SPEED) return

        val emission = ctx.emission(
            ownerUuid = player.uuid,
            worldId = player.worldId,
            x = player.x,
            y = player.y,
            z = player.z,
            privateTo = if (cosmetic.privateView) player.uuid else null,
        )
        // Built at most once per call, and only when some layer follows body yaw.
        val bodyBasis by lazy(LazyThreadSafetyMode.NONE) { Mat3.minecraftYaw(player.bodyYaw) }
        for (layer in def.layers) {
            // Layers that follow body yaw render in body space; the rest stay in world space.
            val basis = if (layer.animation.followBodyYaw) bodyBasis else Mat3.IDENTITY
            // A null result from the layer renderer adds nothing to the emission.
            ctx.layers.render(
                layer = layer,
                basis = basis,
                ax = player.x, ay = player.y, az = player.z,
                tick = ctx.tick,
                step = ctx.step,
                salt = player.salt,
                random = ctx.random,
            )?.let(emission.commands::add)
        }
    }

    private companion object {
        /** Horizontal speed above which an idle-only aura is not rendered. */
        const val IDLE_SPEED = 0.03
    }
}
