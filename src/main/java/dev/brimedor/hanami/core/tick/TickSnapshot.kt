package dev.brimedor.hanami.core.tick

import dev.brimedor.hanami.config.RenderSettings

/**
 * The frozen input for one tick.
 *
 * @property step the effective step size (= `settings.updateInterval`).
 */
class TickSnapshot(
    val tick: Long,
    val settings: RenderSettings,
    val players: List<PlayerSnapshot>,
    val projectiles: List<ProjectileSnapshot>,
    val effects: List<EffectSnapshot>,
) {
    /**
     * A getter, not a stored field, so it is read from settings on every access and always matches
     * updateInterval.
     */
    val step: Int get() = settings.updateInterval
}
