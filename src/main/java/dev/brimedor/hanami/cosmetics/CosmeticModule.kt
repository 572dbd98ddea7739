package dev.brimedor.hanami.cosmetics

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.core.tick.ActiveCosmetic
import dev.brimedor.hanami.core.tick.EffectSnapshot
import dev.brimedor.hanami.core.tick.PlayerSnapshot
import dev.brimedor.hanami.core.tick.ProjectileSnapshot

/**
 * A particle-shape renderer for a single [CosmeticType].
 *
 * All three render hooks default to a no-op; implementations override the ones they need.
 */
interface CosmeticModule {
    /** The [CosmeticType] this module handles. */
    val type: CosmeticType

    /** Renders [cosmetic] on [player]. Defaults to a no-op. */
    fun renderOnPlayer(player: PlayerSnapshot, cosmetic: ActiveCosmetic, ctx: RenderContext) {}

    /** Renders on [projectile]. Defaults to a no-op. */
    fun renderOnProjectile(projectile: ProjectileSnapshot, ctx: RenderContext) {}

    /** Renders [effect]. Defaults to a no-op. */
    fun renderEffect(effect: EffectSnapshot, ctx: RenderContext) {}
}
