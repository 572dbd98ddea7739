package dev.brimedor.hanami.core.tick

import dev.brimedor.hanami.api.player.DensityLevel
import org.bukkit.entity.Player
import java.util.UUID
import kotlin.math.sqrt

/** Per-player state sampled for a tick. */
class PlayerSnapshot(
    val index: Int,
    val player: Player,
    val uuid: UUID,
    val worldId: UUID,
    val x: Double,
    val y: Double,
    val z: Double,
    val yaw: Float,
    val bodyYaw: Float,
    val pitch: Float,
    /** Movement delta vs last tick. */
    val dx: Double,
    val dy: Double,
    val dz: Double,
    val sneaking: Boolean,
    val gliding: Boolean,
    /** Water-surface feet Y, or NaN when not in water. */
    val waterSurfaceY: Double,
    val showOthers: Boolean,
    val density: DensityLevel,
    val cosmetics: List<ActiveCosmetic>
) {
    /** Fixed non-negative hash seed derived from [uuid]. */
    val salt: Int = uuid.hashCode() and 0x7fffffff

    /**
     * Ignores dy and is measured per tick, so a vertical jump in place reads as 0.
     */
    val horizontalSpeed: Double get() = sqrt(dx * dx + dz * dz)
    val speed: Double get() = sqrt(dx * dx + dy * dy + dz * dz)
    /**
     * NaN never equals itself, so isNaN is the only test for the sentinel.
     */
    val inWater: Boolean get() = !waterSurfaceY.isNaN()
}
