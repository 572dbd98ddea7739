package dev.brimedor.hanami.core.render

import dev.brimedor.hanami.cosmetics.EmitMode
import dev.brimedor.hanami.cosmetics.Layer
import dev.brimedor.hanami.math.Mat3
import dev.brimedor.hanami.math.PointCloud
import dev.brimedor.hanami.math.shape.ShapeCache

import java.lang.Math.floorMod
import java.util.random.RandomGenerator

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min

/**
 * Compiles one [Layer] into a single [DrawCommand] for the current instant — or null if the layer
 * is off-cadence or yields no points.
 */
class LayerRenderer(private val shapes: ShapeCache) {
    /**
     * @param basis root world rotation.
     * @param ax @param ay @param az world anchor.
     * @param step cadence step passed to [Cadence.fires].
     * @param salt per-caller phase offset for cadence, bob and palette.
     * @param scale scale applied to the shape; the animation scale multiplies on top.
     * @param progress 0..1 progressive reveal, clamped.
     * @param extraLocal an extra local transform applied after the spin, or null.
     * @return the layer's draw command, or null when the layer yields nothing this tick.
     */
    fun render(
        layer: Layer,
        basis: Mat3,
        ax: Double,
        ay: Double,
        az: Double,
        tick: Long,
        step: Int,
        salt: Int,
        random: RandomGenerator,
        scale: Double = 1.0,
        progress: Double = 1.0,
        extraLocal: Mat3? = null,
    ): DrawCommand? {
        val em = layer.emit
        // The cadence check runs before the shape lookup, so off-cadence layers cost no work.
        if (!Cadence.fires(tick, em.intervalTicks, salt, step)) return null
        val cloud = shapes.get(layer.shape)
        // Sweep and Random need n > 0 for floorMod and nextInt, so an empty cloud stops here.
        if (cloud.isEmpty) return null

        val animation = layer.animation
        // Assumes 20 ticks per second. Spin rates and sweep cycles are per second.
        val seconds = tick / 20.0
        // Local attitude: spin, then the extra local transform, then scale.
        var local = basis
        val spin = animation.rotate
        if (spin.x != 0.0 || spin.y != 0.0 || spin.z != 0.0)
            // Each angle grows linearly with time: a rate of 2.0 reaches 4.0 at tick 40.
            local = local * Mat3.euler(spin.y * seconds, spin.x * seconds, spin.z * seconds)
        extraLocal?.let { local = local * it }
        val sc = scale * animation.scale
        // Skips an identity scale; the caller scale and animation scale multiply, so 2.0 × 0.5
        // gives no scaling.
        if (sc != 1.0) local = local * Mat3.scale(sc)

        // Part offset follows the basis; bob lifts along world Y.
        val off = basis.transform(layer.offset)
        // Bob phase comes from the last two digits of salt: salt 237 gives 0.37.
        val bobY = animation.bob?.at(tick, salt % 100 / 100.0) ?: 0.0
        val wx = ax + off.x
        val wy = ay + off.y + bobY
        val wz = az + off.z

        // Select + transform into one flat array via Mat3's primitive path.
        val coords = select(cloud, em.mode, em.maxPoints, seconds, progress, random, local, wx, wy, wz)
        if (coords.isEmpty()) return null

        // Salt shifts the palette by up to 39 ticks: salt 237 samples 37 ticks ahead.
        val tint = layer.palette?.colorAt(tick + salt % 40)
        val direction = em.direction
        // With count 0, the offsets act as a direction and extra as the speed along it, instead of
        // a random spread.
        return if (direction != null) {
            // Normalised so that only speed sets the magnitude.
            val d = basis.transform(direction).normalized()
            DrawCommand(
                layer.particle.particle, layer.particle.data(tint), coords,
                count = 0,
                offsetX = d.x,
                offsetY = d.y,
                offsetZ = d.z,
                extra = em.speed,
            )
        } else DrawCommand(
            layer.particle.particle, layer.particle.data(tint), coords,
            count = em.count, offsetX = em.spread.x, offsetY = em.spread.y, offsetZ = em.spread.z,
            extra = em.speed,
        )
    }

    /**
     * Returns flat x,y,z triples, three values per emitted point.
     */
    private fun select(
        cloud: PointCloud, mode: EmitMode, maxPoints: Int, seconds: Double, progress: Double,
        random: RandomGenerator, m: Mat3, tx: Double, ty: Double, tz: Double,
    ): DoubleArray {
        val src = cloud.raw()
        val n = cloud.size
        return when (mode) {
            EmitMode.All -> strided(src, n, n, maxPoints, m, tx, ty, tz)
            EmitMode.Progressive -> {
                // Rounds up: progress 0.5 over 101 points shows 51.
                val visible = min(n, ceil(progress.coerceIn(0.0, 1.0) * n).toInt())
                strided(src, n, visible, maxPoints, m, tx, ty, tz)
            }
            is EmitMode.Sweep -> {
                val stride = mode.tail + 1
                // Each head emits itself plus tail trailing points, and maxPoints caps the total.
                val cap = min(maxPoints, mode.heads * stride)
                val out = DoubleArray(cap * 3)
                var written = 0
                val head = seconds * mode.cyclesPerSecond
                for (h in 0 until mode.heads) {
                    // Heads are spaced evenly around the cloud: with 4 heads, quarter-cycle
                    // offsets.
                    val offset = head + h.toDouble() / mode.heads
                    val frac = offset - floor(offset)
                    // frac is in [0, 1), so idx is always in 0 until n.
                    val idx = floor(frac * n).toInt()
                    for (t in 0..mode.tail) {
                        if (written >= cap) return out
                        // The trail wraps behind index 0 to the end of the cloud.
                        val i = floorMod(idx - t, n)
                        m.transformInto(src, i, 1, out, written, tx, ty, tz)
                        written++
                    }
                }
                out
            }
            is EmitMode.Random -> {
                val cap = min(maxPoints, mode.count)
                val out = DoubleArray(cap * 3)
                for (o in 0 until cap) {
                    // Sampling is with replacement, so one point can appear more than once.
                    val i = random.nextInt(n)
                    m.transformInto(src, i, 1, out, o, tx, ty, tz)
                }
                out
            }
        }
    }

    /** Every `stride`-th point of [0, endExclusive), capped, strided transform. */
    private fun strided(
        src: DoubleArray, n: Int, endExclusive: Int, maxPoints: Int,
        m: Mat3, tx: Double, ty: Double, tz: Double,
    ): DoubleArray {
        val visible = min(endExclusive, n)
        // Returns the shared empty array, which the caller turns into a null command.
        if (visible <= 0) return EMPTY
        if (visible <= maxPoints) {
            val out = DoubleArray(visible * 3)
            m.transformInto(src, 0, visible, out, 0, tx, ty, tz)
            return out
        }
        val out = DoubleArray(maxPoints * 3)
        // For example, 1000 visible points and maxPoints 300 give step ≈3.33, picking indices 0,
        // 3, 6, 10, 13… Every index stays below visible.
        val step = visible.toDouble() / maxPoints
        for (i in 0 until maxPoints) {
            val idx = (i * step).toInt()
            m.transformInto(src, idx, 1, out, i, tx, ty, tz)
        }
        return out
    }

    private companion object {
        val EMPTY = DoubleArray(0)
    }
}
