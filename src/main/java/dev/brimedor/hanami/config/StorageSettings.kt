/*
 * Reads the storage section into exactly one backend variant, chosen by its type key, and skips
 * the blocks of the other backends. The autosave interval is read once and passed to whichever
 * variant is built. A missing section (null node) falls back to defaults and yields Json with
 * folder "players" and a 5-minute autosave.
 */
package dev.brimedor.hanami.config

/**
 * `storage:` section — where player data lives. Exactly one backend is active;
 * its block is parsed, the others are left untouched.
 */
sealed interface StorageSettings {
    /**
     * Shared by every backend; parse passes the same value to each variant.
     */
    val autosaveMinutes: Int

    data class Json(
        val folder: String,
        override val autosaveMinutes: Int,
    ) : StorageSettings

    data class Sqlite(
        val file: String,
        override val autosaveMinutes: Int,
    ) : StorageSettings

    data class MySql(
        val host: String,
        val port: Int,
        val database: String,
        val username: String,
        val password: String,
        val poolSize: Int,
        val properties: Map<String, String>,
        override val autosaveMinutes: Int,
    ) : StorageSettings {

        /** Never leaks the password into logs. */
        override fun toString(): String =
            "MySql(host=$host, port=$port, database=$database, username=$username, password=****)"
    }

    companion object {
        fun parse(node: ConfigNode?): StorageSettings {
            // The upper bound 24 * 60 = 1440 caps autosave at one day in minutes.
            val autosave = node?.int("autosave-minutes", default = 5, range = 1..24 * 60) ?: 5
            val backends = listOf("json", "sqlite", "mysql")
            // The lambda normalises the raw value, so " SQLite " becomes "sqlite"; anything not in
            // backends maps to null.
            val type = node?.choice("type", default = "json", options = backends) {
                it.trim().lowercase().takeIf { value -> value in backends }
            } ?: "json"

            // The else branch covers "json" and any other string that reaches it, so JSON is the
            // fallback backend.
            return when (type) {
                "sqlite" -> Sqlite(
                    file = node?.string("sqlite.file", default = "data.db") ?: "data.db",
                    autosaveMinutes = autosave,
                )
                "mysql" -> {
                    val mysql = node?.node("mysql", true)
                    // Properties copy every key under mysql.properties as a string, with "" as the
                    // default, and become an empty map when that block is absent.
                    MySql(
                        host = mysql?.string("host", default = "localhost") ?: "localhost",
                        port = mysql?.int("port", default = 3306, range = 1..65535) ?: 3306,
                        database = mysql?.string("database", default = "hanami") ?: "hanami",
                        username = mysql?.string("username", default = "root") ?: "root",
                        password = mysql?.string("password", default = "") ?: "",
                        poolSize = mysql?.int("pool-size", default = 6, range = 1..64) ?: 6,
                        properties = mysql?.node("properties")
                            ?.let { props -> props.keys().associateWith { props.string(it, default = "") } }
                            ?: emptyMap(),
                        autosaveMinutes = autosave,
                    )
                }
                else -> Json(
                    folder = node?.string("json.folder", default = "players") ?: "players",
                    autosaveMinutes = autosave,
                )
            }
        }
    }
}
