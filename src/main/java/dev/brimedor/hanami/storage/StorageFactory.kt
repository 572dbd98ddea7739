/*
 * Turns a StorageSettings value into a ready ProfileRepository. Each variant picks a backend; the
 * two SQL ones wrap a Hikari connection pool and give SqlProfileRepository a callback that closes
 * it. Any exception while building or initialising is logged and answered with an in-memory
 * repository, so callers still get a repository back when the backend cannot start.
 */
package dev.brimedor.hanami.storage

import dev.brimedor.hanami.config.StorageSettings
import dev.brimedor.hanami.libs.hikari.HikariConfig
import dev.brimedor.hanami.libs.hikari.HikariDataSource
import dev.brimedor.hanami.storage.json.JsonProfileRepository
import dev.brimedor.hanami.storage.sql.SqlDialect
import dev.brimedor.hanami.storage.sql.SqlProfileRepository
import java.io.File
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Builds the [ProfileRepository] for a configured backend, initialising it and degrading to a
 * volatile [InMemoryProfileRepository] when the backend cannot start.
 */
object StorageFactory {

    /** Creates, initialises and returns the repository described by [settings]. */
    fun create(settings: StorageSettings, dataFolder: File, logger: Logger): ProfileRepository {
        // The when has no else branch, so each StorageSettings variant needs its own case here.
        return try {
            val repository = when (settings) {
                is StorageSettings.Json -> JsonProfileRepository(File(dataFolder, settings.folder))
                is StorageSettings.Sqlite -> sqlite(File(dataFolder, settings.file))
                is StorageSettings.MySql -> mysql(settings)
            }
            // init runs inside the try, so a backend that builds but fails to initialise also
            // falls back to memory, once its pool is closed.
            repository.apply { try { init() } catch (error: Exception) { close(); throw error } }
        } catch (error: Exception) {
            // The message names the failed variant by its class simple name, for example Sqlite.
            logger.log(
                Level.SEVERE,
                "Could not start ${settings::class.simpleName} storage — using in-memory storage. Data will NOT be saved!",
                error,
            )
            InMemoryProfileRepository()
        }
    }

    fun sqlite(file: File): ProfileRepository {
        // Creates the folder that holds the database file; a file with no parent path skips this.
        file.parentFile?.mkdirs()
        val config = HikariConfig().apply {
            poolName = "Hanami-SQLite"
            driverClassName = SqlDialect.Sqlite.driverClass
            jdbcUrl = "jdbc:sqlite:${file.absolutePath}"
            // One pooled connection, so every SQLite access goes through a single connection.
            maximumPoolSize = 1
            addDataSourceProperty("journal_mode", "WAL")
            addDataSourceProperty("synchronous", "NORMAL")
            // Passed to the driver with the WAL and NORMAL settings; a locked database is waited
            // on for up to 5000 ms.
            addDataSourceProperty("busy_timeout", "5000")
        }
        val dataSource = HikariDataSource(config)
        return SqlProfileRepository(dataSource, SqlDialect.Sqlite) { dataSource.close() }
    }

    fun mysql(settings: StorageSettings.MySql): ProfileRepository {
        // Builds the query string: properties useSSL=false and characterEncoding=utf8 give
        // useSSL=false&characterEncoding=utf8, and an empty map leaves the URL with no question
        // mark.
        val params = settings.properties.entries.joinToString("&") { "${it.key}=${it.value}" }
        val config = HikariConfig().apply {
            poolName = "Hanami-MySQL"
            driverClassName = SqlDialect.MySql.driverClass
            jdbcUrl = "jdbc:mysql://${settings.host}:${settings.port}/${settings.database}" +
                if (params.isNotEmpty()) "?$params" else ""
            username = settings.username
            password = settings.password
            maximumPoolSize = settings.poolSize
            // Never above the pool size: poolSize 1 keeps 1 idle connection, poolSize 10 keeps 2.
            minimumIdle = minOf(2, settings.poolSize)
            connectionTimeout = 10_000
            // 30 × 60 × 1000 = 1,800,000 ms, so each connection is retired after 30 minutes; the
            // line above waits 10 seconds for a connection.
            maxLifetime = 30 * 60 * 1000L
            addDataSourceProperty("cachePrepStmts", "true")
            addDataSourceProperty("prepStmtCacheSize", "64")
            addDataSourceProperty("useServerPrepStmts", "true")
        }
        val dataSource = HikariDataSource(config)
        return SqlProfileRepository(dataSource, SqlDialect.MySql) { dataSource.close() }
    }
}
