package dev.brimedor.hanami.storage.sql

/**
 * Per-engine SQL differences. MySQL uses `ON DUPLICATE KEY UPDATE` and `INSERT IGNORE`,
 * SQLite uses `ON CONFLICT … DO UPDATE` and `INSERT OR IGNORE`.
 */
sealed class SqlDialect(val name: String, val driverClass: String) {

    /**
     * Returns an UPSERT statement for [table]. On conflict of the [keyColumns], writes
     * [updateColumns]. Values are bound positionally in the order of [columns].
     */
    abstract fun upsert(
        table: String,
        columns: List<String>,
        keyColumns: List<String>,
        updateColumns: List<String>,
    ): String

    /** INSERT OR IGNORE / INSERT IGNORE. */
    abstract fun insertIgnore(table: String, columns: List<String>): String

    /**
     * One "?" per column, e.g. three columns give "?, ?, ?".
     */
    protected fun placeholders(columns: List<String>): String =
        columns.joinToString(", ") { "?" }

    data object Sqlite : SqlDialect("SQLite", "org.sqlite.JDBC") {
        /**
         * Example: table hanami_equipped, columns (uuid, slot, cosmetic), keys (uuid, slot),
         * update (cosmetic) gives "INSERT INTO hanami_equipped (uuid, slot, cosmetic) VALUES (?,
         * ?, ?) ON CONFLICT(uuid, slot) DO UPDATE SET cosmetic = excluded.cosmetic".
         */
        override fun upsert(table: String, columns: List<String>, keyColumns: List<String>, updateColumns: List<String>): String =
            "INSERT INTO $table (${columns.joinToString()}) VALUES (${placeholders(columns)}) " +
                "ON CONFLICT(${keyColumns.joinToString()}) DO UPDATE SET " +
                updateColumns.joinToString { "$it = excluded.$it" }

        override fun insertIgnore(table: String, columns: List<String>): String =
            "INSERT OR IGNORE INTO $table (${columns.joinToString()}) VALUES (${placeholders(columns)})"
    }

    data object MySql : SqlDialect("MySQL", "com.mysql.cj.jdbc.Driver") {
        /**
         * keyColumns do not appear in this statement; the conflict is any duplicate key, and
         * VALUES(col) is the value this row tried to insert.
         */
        override fun upsert(table: String, columns: List<String>, keyColumns: List<String>, updateColumns: List<String>): String =
            "INSERT INTO $table (${columns.joinToString()}) VALUES (${placeholders(columns)}) " +
                "ON DUPLICATE KEY UPDATE " +
                updateColumns.joinToString { "$it = VALUES($it)" }

        override fun insertIgnore(table: String, columns: List<String>): String =
            "INSERT IGNORE INTO $table (${columns.joinToString()}) VALUES (${placeholders(columns)})"
    }
}
