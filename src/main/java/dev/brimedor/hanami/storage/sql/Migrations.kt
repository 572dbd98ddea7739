/*
 * Brings a JDBC database up to the newest schema by running each migration whose version is above
 * the highest version stored in hanami_schema. migrate creates that table if needed and reads its
 * maximum, then handles pending migrations in ascending order. Each one's dialect statements and
 * its version row run in one transaction, and the caller's auto-commit setting is restored
 * afterward. A failure calls rollback and throws, so later migrations stay pending.
 */
package dev.brimedor.hanami.storage.sql

import java.sql.Connection

/**
 * Versioned schema migrations.
 *
 * Each [Migration] is applied once, in order, tracked by a small `hanami_schema` version table.
 * Statements are produced per [SqlDialect].
 */
object Migrations {
    /**
     * statements is a function so each migration can emit different SQL per dialect, and version
     * is compared against the stored maximum.
     */
    class Migration(
        val version: Int,
        val description: String,
        val statements: (SqlDialect) -> List<String>,
    )

    /** All migrations, oldest to newest. */
    val ALL: List<Migration> = listOf(
        Migration(1, "initial schema") { d ->
            listOf(
                """
                CREATE TABLE IF NOT EXISTS hanami_players (
                    uuid        CHAR(36)    NOT NULL PRIMARY KEY,
                    show_others BOOLEAN     NOT NULL,
                    density     VARCHAR(16) NOT NULL,
                    updated_at  BIGINT      NOT NULL
                )
                """,
                """
                CREATE TABLE IF NOT EXISTS hanami_equipped (
                    uuid     CHAR(36)    NOT NULL,
                    slot     VARCHAR(16) NOT NULL,
                    cosmetic VARCHAR(64) NOT NULL,
                    PRIMARY KEY (uuid, slot)
                )
                """,
                """
                CREATE TABLE IF NOT EXISTS hanami_unlocks (
                    uuid        CHAR(36)    NOT NULL,
                    cosmetic    VARCHAR(64) NOT NULL,
                    unlocked_at BIGINT      NOT NULL,
                    PRIMARY KEY (uuid, cosmetic)
                )
                """,
            )
        },
    )

    /**
     * With only version 1 in ALL, this evaluates to 1.
     */
    val LATEST: Int get() = ALL.maxOf { it.version }

    /** Applies all pending migrations in order and records them. Returns the ones applied. */
    fun migrate(connection: Connection, dialect: SqlDialect): List<Migration> {
        connection.createStatement().use { it.executeUpdate("CREATE TABLE IF NOT EXISTS hanami_schema (version INT NOT NULL)") }
        // MAX over an empty table gives SQL NULL, which getInt reads as 0, so a fresh database
        // runs every migration.
        val current = connection.createStatement().use { st ->
            st.executeQuery("SELECT MAX(version) FROM hanami_schema").use { if (it.next()) it.getInt(1) else 0 }
        }
        // With a stored max of 1 and versions 1 to 3, pending becomes [2, 3].
        val pending = ALL.filter { it.version > current }.sortedBy { it.version }
        for (m in pending) {
            val previousAutoCommit = connection.autoCommit
            // Turning auto-commit off lets the schema statements and the version row commit
            // together.
            connection.autoCommit = false
            try {
                connection.createStatement().use { st ->
                    for (sql in m.statements(dialect)) st.executeUpdate(sql.trimIndent())
                }
                connection.prepareStatement("INSERT INTO hanami_schema (version) VALUES (?)").use {
                    it.setInt(1, m.version); it.executeUpdate()
                }
                connection.commit()
            } catch (e: Exception) {
                connection.rollback()
                throw IllegalStateException("Migration ${m.version} (${m.description}) failed", e)
            } finally {
                // This runs after success or failure, so the connection keeps its original
                // auto-commit mode.
                connection.autoCommit = previousAutoCommit
            }
        }
        // An up-to-date schema yields an empty list.
        return pending
    }
}
