package dev.brimedor.hanami.core.profile

import dev.brimedor.hanami.config.PlayerDefaults
import dev.brimedor.hanami.storage.ProfileRepository
import dev.brimedor.hanami.storage.StoredProfile
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerPreLoginEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.Plugin

/**
 * Keeps one profile per online player in memory, keyed by UUID, loads and saves profiles on a
 * single storage thread, and writes changed profiles back when players quit or the service shuts
 * down.
 */
class ProfileService(
    private val plugin: Plugin,
    private val repository: ProfileRepository,
    private val defaults: () -> PlayerDefaults
) : Listener {

    /**
     * A single thread runs every repository load, save and submitted task in the order they were
     * queued. It is a daemon, so it does not keep the JVM alive.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "Hanami-Storage").apply { isDaemon = true }
    }
    private val online = ConcurrentHashMap<UUID, PlayerProfile>()
    /**
     * Holds profiles loaded during pre-login, each paired with the load time in milliseconds,
     * until onJoin moves them into online.
     */
    private val preloaded = ConcurrentHashMap<UUID, Pair<Long, PlayerProfile>>()

    val backendName: String get() = repository.name
    val cachedCount: Int get() = online.size

    operator fun get(player: Player): PlayerProfile? = online[player.uniqueId]
    fun get(uuid: UUID): PlayerProfile? = online[uuid]
    fun all(): Collection<PlayerProfile> = online.values

    /**
     * Each result is stored on the main thread and replaces any profile already held for that
     * player.
     */
    fun loadOnlinePlayers() {
        Bukkit.getOnlinePlayers().forEach { player ->
            loadAsync(player.uniqueId).thenAcceptMainThread { profile -> online[player.uniqueId] = profile }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    fun onPreLogin(event: AsyncPlayerPreLoginEvent) {
        // Skips logins that are already denied. At MONITOR priority the login result is final.
        if (event.loginResult != AsyncPlayerPreLoginEvent.Result.ALLOWED) return

        val profile = try {
            // This blocks the async pre-login thread for up to 5 seconds. On a timeout or any
            // other exception the login still goes ahead, and onJoin loads the profile instead.
            loadAsync(event.uniqueId).get(LOGIN_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Exception) {
            plugin.logger.log(Level.WARNING, "Timed out loading Hanami data for ${event.name}; it will load after join", e)
            return
        }
        preloaded[event.uniqueId] = System.currentTimeMillis() to profile
    }

    @EventHandler(priority = EventPriority.LOWEST)
    fun onJoin(event: PlayerJoinEvent) {
        val uuid = event.player.uniqueId
        // remove takes the entry out, so a later join cannot use the same preload again.
        val ready = preloaded.remove(uuid)?.second
        if (ready != null) {
            online[uuid] = ready
        } else {
            // The result is stored only if the player is still online when the main-thread task
            // runs.
            loadAsync(uuid).thenAcceptMainThread { profile ->
                if (event.player.isOnline) online[uuid] = profile
            }
        }

        // Drops preloads older than 60 seconds. For example, an entry loaded at 1,000,000 ms is
        // removed at 1,060,001 ms, because the cutoff is then 1,000,001.
        val cutoff = System.currentTimeMillis() - PRELOAD_TTL_MS
        preloaded.entries.removeIf { it.value.first < cutoff }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    fun onQuit(event: PlayerQuitEvent) {
        // The profile leaves online before its save is queued, so get returns null for it from
        // here on.
        online.remove(event.player.uniqueId)?.let { saveAsync(it) }
    }

    fun loadAsync(uuid: UUID): CompletableFuture<PlayerProfile> =
        CompletableFuture.supplyAsync({
            try {
                // A missing stored profile yields a fresh one. Each load calls defaults again, so
                // it uses the current values.
                repository.load(uuid)?.let { PlayerProfile.fromStored(it) }
                    ?: PlayerProfile.fresh(uuid, defaults())
            } catch (e: Exception) {
                plugin.logger.log(Level.SEVERE, "Could not load Hanami profile $uuid; using a temporary read-only profile", e)
                // The true flag makes the profile read-only. saveAsync skips read-only profiles,
                // so a failed load never overwrites stored data.
                PlayerProfile.fresh(uuid, defaults(), true)
            }
        }, executor)

    fun saveAsync(profile: PlayerProfile): CompletableFuture<Unit> {
        if (profile.readOnly || !profile.dirty) return CompletableFuture.completedFuture(Unit)

        // Snapshot the profile before handing it to the storage thread.
        val snapshot = profile.toStored()
        // The profile is marked clean when the snapshot is taken. An edit made while the save is
        // pending marks it dirty again, so the next save picks it up.
        profile.markClean()
        return submit { repository.save(snapshot) }
            .whenComplete { _, error ->
                if (error != null) {
                    // Nothing was written, so the next save writes the profile again.
                    profile.dirty = true
                    plugin.logger.log(Level.SEVERE, "Could not save Hanami profile ${profile.uuid}", error)
                }
            }
    }

    fun saveDirty() {
        all().filter { it.dirty }.forEach(::saveAsync)
    }

    fun <T> submit(work: () -> T): CompletableFuture<T> =
        CompletableFuture.supplyAsync(work, executor)

    /**
     * The edit runs on the storage thread and receives null when nothing is stored for that UUID.
     * This method does not call save itself.
     */
    fun editOffline(uuid: UUID, edit: (StoredProfile?) -> Unit): CompletableFuture<Unit> =
        submit { edit(repository.load(uuid)) }

    fun repository(): ProfileRepository = repository

    /**
     * Saves are queued before shutdown, so the executor still runs them. If they take longer than
     * 10 seconds, shutdownNow drops the queued work. The repository is closed last.
     */
    fun shutdown() {
        online.values.forEach(::saveAsync)
        online.clear()
        executor.shutdown()
        if (!executor.awaitTermination(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            plugin.logger.warning("Storage did not finish within 10s; some changes may be lost")
            executor.shutdownNow()
        }
        repository.close()
    }

    private fun <T> CompletableFuture<T>.thenAcceptMainThread(action: (T) -> Unit) {
        // thenAccept runs on whichever thread completes the future, so runTask hands the action to
        // the server main thread.
        thenAccept { value -> Bukkit.getScheduler().runTask(plugin, Runnable { action(value) }) }
    }

    private companion object {
        const val LOGIN_TIMEOUT_SECONDS = 5L
        const val SHUTDOWN_TIMEOUT_SECONDS = 10L
        const val PRELOAD_TTL_MS = 60000L
    }

}
