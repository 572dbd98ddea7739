/*
 * Builds every subsystem from one initial config, a profile repository and a list of cosmetic
 * modules, then serves the public cosmetic API on top of them. The live config sits in an atomic
 * reference, and most subsystems read it through lambdas such as `{ config.settings }`, so a
 * reload reaches them without rebuilding anything. `enable` registers listeners, loads the players
 * already online, and starts the ticker and the autosave timer. `disable` stops the ticker before
 * it clears effect, preview and projectile state, shuts down profiles and closes the messenger.
 * API calls map a view back to its current registry definition by id, then delegate to the
 * cosmetic, unlock or profile services.
 */
package dev.brimedor.hanami.core

import dev.brimedor.hanami.api.HanamiApi
import dev.brimedor.hanami.api.cosmetic.CosmeticId
import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.api.cosmetic.CosmeticView
import dev.brimedor.hanami.api.player.HanamiProfile
import dev.brimedor.hanami.config.ConfigError
import dev.brimedor.hanami.config.ConfigService
import dev.brimedor.hanami.config.LoadedConfig
import dev.brimedor.hanami.config.ValidationResult
import dev.brimedor.hanami.core.compat.PlatformAdapter
import dev.brimedor.hanami.core.effect.EffectManager
import dev.brimedor.hanami.core.effect.PreviewService
import dev.brimedor.hanami.core.profile.ProfileService
import dev.brimedor.hanami.core.render.LayerRenderer
import dev.brimedor.hanami.core.render.ParticleEmitter
import dev.brimedor.hanami.core.tick.CosmeticTicker
import dev.brimedor.hanami.core.tick.FrameCompute
import dev.brimedor.hanami.core.tick.Snapshotter
import dev.brimedor.hanami.core.tick.TickMetrics
import dev.brimedor.hanami.core.unlock.EconomyProvider
import dev.brimedor.hanami.core.unlock.UnlockOperations
import dev.brimedor.hanami.core.unlock.UnlockService
import dev.brimedor.hanami.core.visibility.CombatTracker
import dev.brimedor.hanami.core.visibility.VisibilityRules
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import dev.brimedor.hanami.cosmetics.CosmeticModule
import dev.brimedor.hanami.cosmetics.CosmeticRegistry
import dev.brimedor.hanami.cosmetics.projectile.ProjectileTracker
import dev.brimedor.hanami.math.shape.ShapeCache
import dev.brimedor.hanami.storage.ProfileRepository
import java.util.concurrent.atomic.AtomicReference
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.java.JavaPlugin

/**
 * Root object of the running plugin: it owns every subsystem and exposes
 * the public API on top of them.
 */
class HanamiCore(
    val plugin: JavaPlugin,
    val platform: PlatformAdapter,
    val configService: ConfigService,
    val shapes: ShapeCache,
    initial: LoadedConfig,
    repository: ProfileRepository,
    modules: List<CosmeticModule>,
) : HanamiApi, Listener {
    /**
     * Replaced only by `reload`; `getAndSet` there returns the old value so storage settings can
     * be compared.
     */
    private val configRef = AtomicReference(initial)

    val config: LoadedConfig get() = configRef.get()

    /**
     * Evaluated on each access, so the lambdas that capture it always see the registry from the
     * latest valid reload.
     */
    val registry: CosmeticRegistry get() = config.cosmetics

    val messenger = Messenger(plugin, initial.messages)
    /**
     * Defaults come through a lambda, so each read sees the config current at that moment.
     */
    val profiles = ProfileService(plugin, repository) { config.settings.defaults }
    val combat = CombatTracker()
    val visibility = VisibilityRules({ config.settings.visibility }, combat)
    val previews = PreviewService()
    val effects = EffectManager()
    /**
     * Null means no economy is attached; `unlocks` and `unlockOps` read it through lambdas, so
     * assigning it later takes effect without rebuilding them.
     */
    @Volatile var economy: EconomyProvider? = null
    val unlocks = UnlockService { economy != null }
    val unlockOps = UnlockOperations(plugin, profiles, unlocks) { economy }
    val cosmetics = CosmeticService(profiles, unlocks, previews, effects, { registry }, { currentTick }, plugin.server.pluginManager)
    /**
     * Both lambdas read `snapshotter` and `currentTick` when invoked, not when the tracker is
     * built.
     */
    val projectiles = ProjectileTracker(
        cosmeticFor = { snapshotter.projectileCosmetic(it, currentTick) },
        currentTick = { currentTick },
    )
    private val reloadListeners = mutableListOf<() -> Unit>()

    /**
     * Takes `projectiles` as a dependency, so it must be declared after that field.
     */
    val snapshotter: Snapshotter = Snapshotter(profiles, { registry }, { config.settings }, visibility, platform, previews, projectiles, effects)
    private val ticker = CosmeticTicker(
        plugin = plugin,
        snapshotter = snapshotter,
        compute = FrameCompute(modules, LayerRenderer(shapes)),
        emitter = ParticleEmitter(platform),
        effects = effects,
        settings = { config.settings.render },
    )

    val metrics: TickMetrics get() = ticker.metrics

    /**
     * Delegates to the ticker's counter; `cosmetics` and `projectiles` read it through lambdas.
     */
    val currentTick: Long get() = ticker.tick

    fun enable() {
        val pm = plugin.server.pluginManager
        pm.registerEvents(profiles, plugin)
        pm.registerEvents(combat, plugin)
        pm.registerEvents(projectiles, plugin)
        pm.registerEvents(this, plugin)
        profiles.loadOnlinePlayers()
        ticker.start()
        // Converts minutes to server ticks at 20 per second; for example, 5 minutes gives 5 * 60 *
        // 20 = 6000 ticks.
        val intervalTicks = config.settings.storage.autosaveMinutes * 60L * 20L
        // The same value is both delay and period, so the first save comes one full interval after
        // enable.
        plugin.server.scheduler.runTaskTimer(plugin, Runnable { profiles.saveDirty() }, intervalTicks, intervalTicks)
    }

    fun disable() {
        // The ticker stops first, before the effect, preview and projectile state it reads is
        // cleared.
        ticker.shutdown()
        effects.clear()
        previews.clear()
        projectiles.clear()
        profiles.shutdown()
        messenger.close()
    }

    /** Registers a callback that runs after every successful reload. */
    fun onReload(listener: () -> Unit) { reloadListeners += listener }

    /**
     * Re-reads config. Only a [ValidationResult.Valid] result is applied; otherwise
     * the live config stays as it was.
     */
    fun reload(): ValidationResult<LoadedConfig> {
        val result = configService.load()
        if (result is ValidationResult.Valid) {
            val fresh = result.value
            // Swaps the new config in atomically; every lambda-based reader switches to it from
            // here on.
            val previous = configRef.getAndSet(fresh)
            messenger.messages = fresh.messages
            // Evicts cached shapes that no cosmetic in the new registry still uses.
            shapes.retainOnly(fresh.cosmetics.shapes())
            ticker.applySettings()
            // The storage backend is not switched at runtime; a change only produces this warning.
            if (previous.settings.storage != fresh.settings.storage) {
                plugin.logger.warning("Storage settings changed — restart the server to switch storage backends.")
            }
            // Listeners run only after all new state is in place, and never for an invalid result.
            reloadListeners.forEach { it() }
        }
        return result
    }

    /** Logs errors as severe and all other problems as warnings. */
    fun logProblems(problems: List<ConfigError>) {
        for (problem in problems) {
            if (problem.isError) plugin.logger.severe(problem.toString()) else plugin.logger.warning(problem.toString())
        }
    }

    /**
     * MONITOR runs after other handlers, then drops the per-player snapshot and cosmetic state for
     * the leaving player.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    fun onQuit(event: PlayerQuitEvent) {
        snapshotter.forget(event.player.uniqueId)
        cosmetics.forget(event.player.uniqueId)
    }

    // --- Public API ----------------------------------------------------------

    override fun cosmetics(): List<CosmeticView> = registry.all

    override fun cosmetics(type: CosmeticType): List<CosmeticView> = registry.ofType(type)

    override fun cosmetic(id: CosmeticId): CosmeticView? = registry.get(id)

    override fun profile(player: Player): HanamiProfile? = profiles.get(player)

    /**
     * A view whose id is not in the current registry counts as locked.
     */
    override fun isUnlocked(player: Player, cosmetic: CosmeticView): Boolean =
        definitionOf(cosmetic)?.let { unlocks.isUnlocked(player, it, profiles.get(player)) } ?: false

    override fun equip(player: Player, cosmetic: CosmeticView, bypassLock: Boolean): Boolean {
        val definition = definitionOf(cosmetic) ?: return false
        // Any result other than `Equipped` maps to false, so the caller cannot tell the reasons
        // apart.
        return cosmetics.equip(player, definition, bypassLock) is EquipResult.Equipped
    }

    override fun unequip(player: Player, type: CosmeticType): Boolean =
        cosmetics.unequip(player, type) is UnequipResult.Unequipped

    override fun preview(player: Player, cosmetic: CosmeticView, seconds: Int) {
        // Duration is clamped to 1..60, so 0 becomes 1 and 300 becomes 60; an unknown cosmetic is
        // silently ignored.
        definitionOf(cosmetic)?.let { cosmetics.preview(player, it, seconds.coerceIn(1, 60)) }
    }

    /**
     * Looks the definition up by id, so a view held from an earlier registry resolves to the
     * current definition or to null.
     */
    private fun definitionOf(view: CosmeticView): CosmeticDefinition? = registry.get(view.id)
}
