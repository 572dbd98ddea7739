/*
 * Starts and stops the plugin. onEnable loads and checks the configuration, falling back to the
 * bundled defaults if it is invalid. It then builds storage and a HanamiCore that holds the five
 * cosmetic modules, adds hooks, metrics, menus, the admin service and commands on top of that
 * core, and publishes the core as the HanamiApi service. One ShapeCache instance is shared by
 * ConfigService and the core. Each component sits in a nullable field, so onDisable can stop
 * whichever ones were created and then drop the core.
 */
package dev.brimedor.hanami

import dev.brimedor.hanami.admin.AdminService
import dev.brimedor.hanami.api.HanamiApi
import dev.brimedor.hanami.command.HanamiCommands
import dev.brimedor.hanami.command.UnlockCommands
import dev.brimedor.hanami.config.ConfigService
import dev.brimedor.hanami.config.LoadedConfig
import dev.brimedor.hanami.config.ValidationResult
import dev.brimedor.hanami.core.HanamiCore
import dev.brimedor.hanami.core.compat.PlatformAdapter
import dev.brimedor.hanami.cosmetics.CosmeticModule
import dev.brimedor.hanami.cosmetics.aura.AuraModule
import dev.brimedor.hanami.cosmetics.emote.EmoteListener
import dev.brimedor.hanami.cosmetics.emote.EmoteModule
import dev.brimedor.hanami.cosmetics.projectile.ProjectileModule
import dev.brimedor.hanami.cosmetics.trail.TrailModule
import dev.brimedor.hanami.cosmetics.wings.WingsModule
import dev.brimedor.hanami.hook.HookManager
import dev.brimedor.hanami.hook.MetricsHook
import dev.brimedor.hanami.libs.bstats.bukkit.Metrics
import dev.brimedor.hanami.math.shape.ShapeCache
import dev.brimedor.hanami.menu.MenuService
import dev.brimedor.hanami.storage.StorageFactory

import org.bukkit.entity.Player
import org.bukkit.plugin.ServicePriority
import org.bukkit.plugin.java.JavaPlugin

open class HanamiPlugin : JavaPlugin() {
    private var core: HanamiCore? = null
    internal var menus: MenuService? = null
        private set
    internal var admin: AdminService? = null
        private set
    private var hooks: HookManager? = null
    private var metrics: Metrics? = null

    override fun onEnable() {
        val platform = PlatformAdapter.create()

        val shapes = ShapeCache()
        val configService = ConfigService(this, shapes)
        // Default files are written before loading, so a first start has configuration to read.
        configService.saveDefaults()
        val loadedConfig = loadConfig(configService)

        // The storage backend comes from the loaded settings, so it follows the bundled defaults
        // whenever the user's configuration was rejected.
        val storage = StorageFactory.create(loadedConfig.settings.storage, dataFolder, logger)
        val core = HanamiCore(
            plugin = this,
            platform = platform,
            configService = configService,
            shapes = shapes,
            initial = loadedConfig,
            repository = storage,
            modules = listOf<CosmeticModule>(TrailModule(), AuraModule(), WingsModule(), ProjectileModule(), EmoteModule()),
        )
        this.core = core
        // The core is enabled before the emote listener, hooks, metrics, menus and commands, which
        // are all built from it.
        core.enable()
        server.pluginManager.registerEvents(EmoteListener(core), this)

        hooks = HookManager(core).also { it.enableAll() }
        metrics = MetricsHook.start(core)

        menus = MenuService(core).also { it.enable() }
        // admin must be assigned before registerCommands runs, because that method adds the admin
        // subcommand only when admin is non-null.
        admin = AdminService(core, menus!!).also { it.enable() }
        registerCommands(core, menus!!)

        // Other plugins can look up the core as the HanamiApi implementation through Bukkit's
        // services manager.
        server.servicesManager.register(HanamiApi::class.java, core, this, ServicePriority.Normal)

        logger.info("Hanami enabled on ${platform.platform.displayName} with ${loadedConfig.cosmetics.size} cosmetics.")
    }

    override fun onDisable() {
        // The service is unregistered first, so other plugins stop reaching the core before its
        // parts shut down.
        server.servicesManager.unregisterAll(this)
        metrics?.shutdown()
        hooks?.disableAll()
        menus?.disable()
        // The core is disabled after the components built on it, and setting it to null makes a
        // repeated onDisable skip it.
        core?.disable()
        core = null
    }

    protected open fun registerCommands(core: HanamiCore, menus: MenuService) {
        val commands = HanamiCommands(core)
        commands.enable()
        UnlockCommands(core, commands).register()
        admin?.let { admin ->
            commands.register(
                commands.root.literal("admin")
                    .permission("hanami.command.admin").senderType(Player::class.java).handler { admin.openAdmin(it.sender()) },
            )
        }
        commands.register(
            commands.root.permission("hanami.command.menu").handler { context ->
                val sender = context.sender()
                // Senders that are not players, such as the console, get the "help" message
                // instead of a menu.
                if (sender is Player) menus.openMain(sender) else core.messenger.send(sender, "help")
            },
        )
    }

    /**
     * A Valid result logs each warning and returns the user's configuration. An Invalid result
     * logs every error and loads the bundled defaults. If those are also invalid, error throws
     * IllegalStateException, which aborts onEnable.
     */
    private fun loadConfig(service: ConfigService): LoadedConfig {
        return when (val result = service.load()) {
            is ValidationResult.Valid -> {
                result.warnings.forEach { logger.warning(it.toString()) }
                result.value
            }
            is ValidationResult.Invalid -> {
                logger.severe("Your Hanami configuration has ${result.errors.size} problem(s); starting with the bundled defaults:")
                result.errors.forEach { logger.severe("  $it") }
                when (val bundled = service.loadBundledDefaults()) {
                    is ValidationResult.Valid -> bundled.value
                    is ValidationResult.Invalid -> error("Bundled configuration is invalid: ${bundled.errors}")
                }
            }
        }
    }
}
