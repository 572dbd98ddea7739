package dev.brimedor.hanami.storage

import java.io.IOException
import java.util.UUID

/**
 * Persistence contract for player profiles.
 *
 * Implementations own whatever resources they need (connection pools, file handles); `close`
 * releases them.
 */
interface ProfileRepository : AutoCloseable {

    /** Short identifier used in logs (e.g. `memory`). */
    val name: String

    /** Provisions the backend and prepares it for use. */
    @Throws(IOException::class)
    fun init()

    /** Fetches a profile by [uuid], or `null` if none has been stored. */
    fun load(uuid: UUID): StoredProfile?

    /** Persists [profile], replacing any existing snapshot for the same UUID. */
    fun save(profile: StoredProfile)

    /** Records that [uuid] owns [cosmeticId]. */
    fun addUnlock(uuid: UUID, cosmeticId: String)

    /** Removes [cosmeticId] from [uuid]'s owned set. Returns whether it was owned before removal. */
    fun removeUnlock(uuid: UUID, cosmeticId: String): Boolean
}
