/*
 * Builds a one-shot diagnostic report for a command sender from the engine's metrics summary,
 * render settings, platform info, shape cache, registry and profile storage. Each row goes through
 * sendLine, which wraps a label and a preformatted value in the shared "debug.line" translation,
 * after a "debug.header" line carrying the sample count. Numbers are formatted here, with
 * Locale.ROOT, before they reach the messenger. The server MSPT row appears only when the platform
 * can report it.
 */
package dev.brimedor.hanami.command

import dev.brimedor.hanami.core.HanamiCore
import dev.brimedor.hanami.core.Messenger
import java.util.Locale
import org.bukkit.command.CommandSender

/**
 * A snapshot of the engine's metrics and configuration, printed to whoever asked. Each line comes
 * from a translation, values are formatted here.
 */
class DebugReport(private val core: HanamiCore) {
    fun send(sender: CommandSender) {
        // Averages, percentiles and maxima come from this one summary, so those rows describe the
        // same sampling window.
        val m = core.metrics.summary()
        val settings = core.config.settings.render
        // Share of a whole 50ms server tick the average main-thread frame costs.
        val tickBudgetPercent = m.mainAvgMs / TICK_MS * 100.0

        core.messenger.send(sender, "debug.header", Messenger.tag("samples", m.samples))
        val platform = core.platform
        // An empty feature list adds nothing; otherwise features are appended as " (a, b)" after
        // the platform's display name.
        val features = platform.features.takeIf { it.isNotEmpty() }?.joinToString(prefix = " (", postfix = ")") ?: ""
        sendLine(core.messenger, sender, "Platform", platform.platform.displayName + features)
        // Worked example: with a 5.0 ms average frame, tickBudgetPercent is 5.0 / 50 * 100, so the
        // row ends with "(10.00% of a tick)".
        sendLine(
            core.messenger,
            sender,
            "Main thread",
            "avg ${HanamiCommands.formatMs(m.mainAvgMs)} ms · p95 ${HanamiCommands.formatMs(m.mainP95Ms)} ms · " +
                "max ${HanamiCommands.formatMs(m.mainMaxMs)} ms (${"%.2f".format(Locale.ROOT, tickBudgetPercent)}% of a tick)",
        )
        // The suffix reports where compute runs, based on the asyncCompute setting, not on the
        // measured timings.
        sendLine(
            core.messenger,
            sender,
            "Compute",
            "avg ${HanamiCommands.formatMs(m.computeAvgMs)} ms · p95 ${HanamiCommands.formatMs(m.computeP95Ms)} ms " +
                if (settings.asyncCompute) "(off-thread)" else "(main thread)",
        )
        sendLine(
            core.messenger,
            sender,
            "Particles/tick",
            "avg ${fmt(m.particlesAvg)} · peak ${m.particlesMax} · budget ${settings.globalBudget}",
        )
        // Shows the average number of points effects asked for next to the average actually drawn,
        // with the per-player budget beside them.
        sendLine(
            core.messenger,
            sender,
            "Points/tick",
            "requested ${fmt(m.requestedAvg)} → drawn ${fmt(m.pointsAvg)} " +
                "(per-player cap ${settings.perPlayerBudget})",
        )
        // These counts are read directly from the metrics' last* values, not from the summary, so
        // they describe the most recent frame rather than an average.
        sendLine(
            core.messenger,
            sender,
            "Active",
            "${core.metrics.lastSources} players · ${core.metrics.lastProjectiles} projectiles · " +
                "${core.metrics.lastEffects} effects",
        )
        sendLine(
            core.messenger,
            sender,
            "Late frames",
            "${m.lateFrames} (frames skipped because compute overran a tick)",
        )
        sendLine(
            core.messenger,
            sender,
            "Shape cache",
            "${core.shapes.size} shapes · ${core.shapes.totalPoints} points",
        )
        sendLine(core.messenger, sender, "Cosmetics", "${core.registry.size} loaded")
        sendLine(
            core.messenger,
            sender,
            "Storage",
            "${core.profiles.backendName} · ${core.profiles.cachedCount} profiles cached",
        )

        // A null result from the platform skips this row entirely.
        core.platform.averageTickTimeMs(core.plugin.server)?.let { ms ->
            sendLine(core.messenger, sender, "Server MSPT", "${HanamiCommands.formatMs(ms)} ms")
        }
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the server's default locale.
     */
    private fun fmt(v: Double) = "%.1f".format(Locale.ROOT, v)

    /**
     * Every row uses the same translation key; only the label and value tags change.
     */
    private fun sendLine(
        messenger: Messenger,
        sender: CommandSender,
        label: String,
        value: String,
    ) {
        messenger.send(
            sender,
            "debug.line",
            Messenger.tag("label", label),
            Messenger.tag("value", value),
        )
    }

    /**
     * TICK_MS is the divisor for tickBudgetPercent.
     */
    private companion object {
        /** One server tick in milliseconds — what the main-thread budget is measured against. */
        const val TICK_MS = 50.0
    }
}
