/*
 * Stores and loads player cosmetic profiles over JDBC across three tables: hanami_players holds
 * settings, hanami_equipped holds slot-to-cosmetic pairs and hanami_unlocks holds unlocked
 * cosmetics with timestamps. init must run first so the dialect's migrations create the schema.
 * load and removeUnlock use a plain connection per call, while save and addUnlock run inside the
 * transaction helper so their several statements commit or roll back together. Both of those write
 * new unlocks through insertUnlocks, which uses the dialect's insert-ignore.
 */
package dev.brimedor.hanami.storage.sql

import dev.brimedor.hanami.api.player.DensityLevel
import dev.brimedor.hanami.storage.ProfileRepository
import dev.brimedor.hanami.storage.StoredProfile
import java.sql.Connection
import java.util.UUID
import javax.sql.DataSource

/**
 * JDBC [ProfileRepository] shared by every SQL store. Vendor differences (upsert /
 * insert-ignore statements and migrations) come from a [SqlDialect].
 */
class SqlProfileRepository(
    private val dataSource: DataSource,
    private val dialect: SqlDialect,
    private val onClose: () -> Unit = {},
) : ProfileRepository {

    override val name: String get() = dialect.name

    override fun init() {
        dataSource.connection.use { conn -> Migrations.migrate(conn, dialect) }
    }

    override fun load(uuid: UUID): StoredProfile? {
        return dataSource.connection.use { c ->
            val id = uuid.toString()
            val settings = c.prepareStatement("SELECT show_others, density FROM hanami_players WHERE uuid = ?")
                .use { st ->
                    st.setString(1, id)
                    st.executeQuery().use { rs -> if (rs.next()) rs.getBoolean(1) to rs.getString(2) else null }
                }

            val equipped = c.prepareStatement("SELECT slot, cosmetic FROM hanami_equipped WHERE uuid = ?").use { st ->
                st.setString(1, id)
                st.executeQuery().use { rs -> buildMap { while (rs.next()) put(rs.getString(1), rs.getString(2)) } }
            }

            val unlocked = c.prepareStatement(
                "SELECT cosmetic FROM hanami_unlocks WHERE uuid = ? ORDER BY unlocked_at"
            ).use { st ->
                st.setString(1, id)
                // buildSet keeps insertion order, so with ORDER BY unlocked_at the set iterates
                // from the earliest unlock to the latest.
                st.executeQuery().use { rs -> buildSet { while (rs.next()) add(rs.getString(1)) } }
            }

            // A player counts as absent only when all three queries come back empty; rows in
            // equipped or unlocks alone still yield a profile built from defaults.
            if (settings == null && equipped.isEmpty() && unlocked.isEmpty()) {
                null
            } else {
                // With no settings row, showOthers defaults to true; a missing density, or a null
                // result from byId, falls back to HIGH.
                val (showOthers, densityId) = settings ?: (true to null)
                val density = densityId?.let(DensityLevel::byId) ?: DensityLevel.HIGH
                StoredProfile(uuid, equipped, unlocked, showOthers, density)
            }
        }
    }

    override fun save(profile: StoredProfile): Unit = transaction { c ->
        val id = profile.uuid.toString()

        // The parameter indexes below follow the order of this columns list: uuid, show_others,
        // density, updated_at.
        c.prepareStatement(
            dialect.upsert(
                "hanami_players",
                columns = listOf("uuid", "show_others", "density", "updated_at"),
                keyColumns = listOf("uuid"),
                updateColumns = listOf("show_others", "density", "updated_at"),
            )
        ).use { st ->
            st.setString(1, id)
            st.setBoolean(2, profile.showOthers)
            st.setString(3, profile.density.id)
            st.setLong(4, System.currentTimeMillis())
            st.executeUpdate()
        }

        // Equipped slots are replaced wholesale: every row for the player is deleted, then the
        // profile's map is batch-inserted.
        c.prepareStatement("DELETE FROM hanami_equipped WHERE uuid = ?").use { st ->
            st.setString(1, id)
            st.executeUpdate()
        }
        if (profile.equipped.isNotEmpty()) {
            c.prepareStatement(
                "INSERT INTO hanami_equipped (uuid, slot, cosmetic) VALUES (?, ?, ?)"
            ).use { st ->
                profile.equipped.forEach { (slot, cosmetic) ->
                    st.setString(1, id)
                    st.setString(2, slot)
                    st.setString(3, cosmetic)
                    st.addBatch()
                }
                st.executeBatch()
            }
        }

        // Unlocks are merged rather than replaced, so existing rows keep their original
        // unlocked_at. With {a, b} stored and a profile of {b, c}, c is inserted, b is ignored,
        // and the NOT IN delete removes a.
        insertUnlocks(c, id, profile.unlocked)
        val keep = profile.unlocked.toList()
        val deleteUnlocks = if (keep.isEmpty()) {
            "DELETE FROM hanami_unlocks WHERE uuid = ?"
        } else {
            "DELETE FROM hanami_unlocks WHERE uuid = ? AND cosmetic NOT IN (" +
                keep.joinToString { "?" } + ")"
        }
        c.prepareStatement(deleteUnlocks).use { st ->
            st.setString(1, id)
            // Index 1 is the uuid, so cosmetics bind from index 2 onward; keep [b, c] fills
            // placeholders 2 and 3.
            keep.forEachIndexed { i, cosmetic -> st.setString(i + 2, cosmetic) }
            st.executeUpdate()
        }
    }

    override fun addUnlock(uuid: UUID, cosmeticId: String) = transaction { c ->
        insertUnlocks(c, uuid.toString(), setOf(cosmeticId))
    }

    // Runs in auto-commit mode and returns true only when at least one row was deleted.
    override fun removeUnlock(uuid: UUID, cosmeticId: String): Boolean =
        dataSource.connection.use { c ->
            c.prepareStatement("DELETE FROM hanami_unlocks WHERE uuid = ? AND cosmetic = ?").use { st ->
                st.setString(1, uuid.toString()); st.setString(2, cosmeticId); st.executeUpdate() > 0
            }
        }

    // onClose defaults to a no-op, and this class never closes dataSource itself.
    override fun close() = onClose()

    /** Idempotent unlock insert (first `unlocked_at` wins) via the dialect's insert-ignore. */
    private fun insertUnlocks(c: Connection, id: String, cosmetics: Set<String>) {
        if (cosmetics.isEmpty()) return
        c.prepareStatement(
            dialect.insertIgnore("hanami_unlocks", listOf("uuid", "cosmetic", "unlocked_at"))
        ).use { st ->
            val at = System.currentTimeMillis()
            for (cosmetic in cosmetics) {
                st.setString(1, id); st.setString(2, cosmetic); st.setLong(3, at); st.addBatch()
            }
            st.executeBatch()
        }
    }

    /** Runs [block] on a connection with auto-commit off, committing on success, rolling back on error. */
    private inline fun <T> transaction(block: (Connection) -> T): T = dataSource.connection.use { c ->
        val previous = c.autoCommit
        c.autoCommit = false
        try {
            val result = block(c)
            c.commit()
            result
        } catch (error: Exception) {
            // The rollback undoes every statement the block ran, then the original exception is
            // rethrown to the caller.
            c.rollback()
            throw error
        } finally {
            // The auto-commit mode that was in effect before is restored before use closes the
            // connection, whether the block succeeded or failed.
            c.autoCommit = previous
        }
    }
}
