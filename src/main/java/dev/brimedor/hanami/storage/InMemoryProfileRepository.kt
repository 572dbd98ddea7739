package dev.brimedor.hanami.storage

import dev.brimedor.hanami.api.player.DensityLevel
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Volatile [ProfileRepository] backed by a [ConcurrentHashMap]. Used as the fallback when a
 * configured backend fails to start. Data does not survive a restart.
 */
class InMemoryProfileRepository : ProfileRepository {

    private val profiles = ConcurrentHashMap<UUID, StoredProfile>()

    override val name: String = "memory"

    override fun init() {
        // Nothing to provision for an in-memory store.
    }

    override fun load(uuid: UUID): StoredProfile? = profiles[uuid]

    override fun save(profile: StoredProfile) {
        profiles[profile.uuid] = profile
    }

    override fun addUnlock(uuid: UUID, cosmeticId: String) {
        // An unlock for a UUID with no profile creates a default one, so the unlock is kept.
        // compute makes the read-modify-write atomic per key.
        profiles.compute(uuid) { _, existing ->
            val base = existing ?: StoredProfile(
                uuid = uuid,
                equipped = emptyMap(),
                unlocked = emptySet(),
                showOthers = true,
                density = DensityLevel.HIGH,
            )
            base.copy(unlocked = base.unlocked + cosmeticId)
        }
    }

    override fun removeUnlock(uuid: UUID, cosmeticId: String): Boolean {
        var removed = false
        // A UUID with no profile is left absent and the call returns false.
        profiles.computeIfPresent(uuid) { _, existing ->
            removed = existing.unlocked.contains(cosmeticId)
            existing.copy(unlocked = existing.unlocked - cosmeticId)
        }
        return removed
    }

    override fun close() {
        // Nothing to release.
    }
}
