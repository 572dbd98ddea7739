package dev.brimedor.hanami.core.tick

import dev.brimedor.hanami.config.RenderSettings
import dev.brimedor.hanami.core.effect.EffectManager
import dev.brimedor.hanami.core.render.Frame
import dev.brimedor.hanami.core.render.ParticleEmitter
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import org.bukkit.plugin.Plugin
import org.bukkit.scheduler.BukkitTask

/**
 * The ticker: one main-thread task per `update-interval` ticks that snapshots
 * the world, hands the frame to [FrameCompute] on a worker thread, then emits
 * the result (and spawns effects) on the next interval.
 *
 * Emit must happen on the main thread and the result arrives one interval late.
 * With async compute turned off, the frame is computed and emitted in the same tick.
 */
class CosmeticTicker(
    private val plugin: Plugin,
    private val snapshotter: Snapshotter,
    private val compute: FrameCompute,
    private val emitter: ParticleEmitter,
    private val effects: EffectManager,
    private val settings: () -> RenderSettings,
    val metrics: TickMetrics = TickMetrics(),
) : Runnable {

    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "Hanami-Compute").apply { isDaemon = true }
    }
    private var task: BukkitTask? = null
    private var interval: Int = 1
    private var pending: CompletableFuture<Frame>? = null
    private var pendingPlayers: List<PlayerSnapshot> = emptyList()
    var tick: Long = 0
        private set
    private var failureLogged = false

    /** Starts (or restarts) the tick task at the configured interval. */
    fun start() {
        // Stopping first means a restart never leaves two timers running. It also drops any frame
        // still in flight.
        stop()
        interval = settings().updateInterval
        task = plugin.server.scheduler.runTaskTimer(plugin, this, 1L, interval.toLong())
    }

    /** Re-reads settings; restarts the task if the interval changed. */
    fun applySettings() {
        if (settings().updateInterval != interval) start()
    }

    fun stop() {
        task?.cancel()
        task = null
        // The false flag means a compute already running is not interrupted. Its result is ignored
        // because pending is cleared.
        pending?.cancel(false)
        pending = null
    }

    fun shutdown() {
        stop()
        executor.shutdown()
        // Waits at most a second. The worker is a daemon thread, so a stuck compute cannot hold
        // the JVM open.
        executor.awaitTermination(1, TimeUnit.SECONDS)
    }

    override fun run() {
        val tickStart = System.nanoTime()
        // The counter advances by the interval, so it counts game ticks rather than runs.
        tick += interval

        // Pick up the frame computed during the last interval.
        val s = settings()
        var sent = 0
        var frameComputeNs = 0L
        var pointsAfter = 0
        var pointsBefore = 0
        pending?.let { future ->
            if (!future.isDone) {
                // The worker is still busy; skip this interval entirely.
                metrics.recordLateFrame()
                metrics.record(System.nanoTime() - tickStart, 0, 0, 0, 0)
                // Returning before the snapshot means a new compute is never queued while one is
                // busy. At most one frame is ever in flight.
                return
            }
            // Cleared before consuming, so a failed frame is dropped rather than read again.
            pending = null
            val frame = consume(future)
            if (frame != null) {
                // Emits to the player list captured with that frame, because its viewer indices
                // were resolved against that list.
                sent = emitter.emit(frame, pendingPlayers)
                frame.spawnRequests.forEach { effects.apply(it, tick) }
                frameComputeNs = frame.computeNanos
                pointsAfter = frame.pointsAfterBudget
                pointsBefore = frame.pointsRequested
            }
        }

        // Compute only when there is something to render.
        val snapshot = snapshotter.capture(tick)
        val sources = snapshot.players.count { it.cosmetics.isNotEmpty() }
        metrics.recordPopulation(sources, snapshot.projectiles.size, snapshot.effects.size)
        if (sources > 0 || snapshot.projectiles.isNotEmpty() || snapshot.effects.isNotEmpty()) {
            if (s.asyncCompute) {
                pending = CompletableFuture.supplyAsync({ compute.compute(snapshot) }, executor)
                pendingPlayers = snapshot.players
            } else {
                val frame = compute.compute(snapshot)
                // Uses += because a frame left over from async mode may already have been emitted
                // earlier in this run.
                sent += emitter.emit(frame, snapshot.players)
                frame.spawnRequests.forEach { effects.apply(it, tick) }
                frameComputeNs = frame.computeNanos
                pointsAfter = frame.pointsAfterBudget
                pointsBefore = frame.pointsRequested
            }
        }
        metrics.record(System.nanoTime() - tickStart, frameComputeNs, sent, pointsAfter, pointsBefore)
    }

    /** Reads a computed frame, surviving (and logging once) any compute failure. */
    private fun consume(future: CompletableFuture<Frame>): Frame? = try {
        future.join()
    } catch (e: Exception) {
        // Drop the frame, log the first failure, and keep running.
        if (!failureLogged) {
            failureLogged = true
            // join wraps failures in a CompletionException, so the cause is logged when there is
            // one.
            plugin.logger.log(Level.SEVERE, "A cosmetic frame failed to compute (further errors are suppressed)", e.cause ?: e)
        }
        null
    }
}
