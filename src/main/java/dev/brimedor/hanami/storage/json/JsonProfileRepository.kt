/*
 * Keeps one pretty-printed JSON file per player, named after their UUID, inside a folder that init
 * creates. Every public read or change takes this object's lock, so the read-modify-write in
 * addUnlock and removeUnlock cannot interleave with another call on the same instance. Loading
 * goes through read, which fills gaps with defaults, and every change goes through write, which
 * replaces the whole file.
 */
package dev.brimedor.hanami.storage.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import dev.brimedor.hanami.api.player.DensityLevel
import dev.brimedor.hanami.storage.ProfileRepository
import dev.brimedor.hanami.storage.StoredProfile
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID

/**
 * Stores each player's profile as one readable JSON file in a folder. Saves write to a temp file
 * first and then move it over the original, atomically where the file system supports it.
 */
class JsonProfileRepository(private val folder: File) : ProfileRepository {

    /**
     * HTML escaping is off, so ids holding characters such as < or & are written literally rather
     * than as unicode escapes.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()

    override val name: String = "JSON"

    @Throws(IOException::class)
    override fun init() {
        // Run before any save; a missing folder that cannot be created fails here instead of on
        // the first write.
        if (!folder.isDirectory && !folder.mkdirs()) throw IOException("Could not create ${folder.absolutePath}")
    }

    @Synchronized
    override fun load(uuid: UUID): StoredProfile? {
        val file = fileOf(uuid)
        if (!file.isFile) return null
        // A malformed file or a root that is not an object becomes an IOException, so callers
        // handle one exception type.
        val json = try {
            JsonParser.parseString(file.readText(StandardCharsets.UTF_8)).asJsonObject
        } catch (ex: JsonParseException) {
            throw IOException("Corrupt profile file ${file.name}: ${ex.message}", ex)
        } catch (ex: IllegalStateException) {
            throw IOException("Corrupt profile file ${file.name}: expected a JSON object", ex)
        }
        return read(uuid, json)
    }

    @Synchronized
    override fun save(profile: StoredProfile) = write(profile)

    @Synchronized
    override fun addUnlock(uuid: UUID, cosmeticId: String) {
        // The fallback uses the same defaults as read (others shown, HIGH density), so a new
        // profile matches an empty file. The nested load re-enters the lock this method already
        // holds.
        val current = load(uuid) ?: StoredProfile(uuid, emptyMap(), emptySet(), true, DensityLevel.HIGH)
        // An already owned id skips the write, so a duplicate grant leaves the file untouched.
        if (cosmeticId in current.unlocked) return
        write(current.copy(unlocked = current.unlocked + cosmeticId))
    }

    @Synchronized
    override fun removeUnlock(uuid: UUID, cosmeticId: String): Boolean {
        // Absent file = no profile = not owned, so a revoke is a no-op rather than creating one.
        val current = load(uuid) ?: return false
        if (cosmeticId !in current.unlocked) return false
        write(current.copy(unlocked = current.unlocked - cosmeticId))
        return true
    }

    override fun close() = Unit

    private fun fileOf(uuid: UUID): File = File(folder, "$uuid.json")

    private fun read(uuid: UUID, json: JsonObject): StoredProfile {
        // Missing fields and non-primitive entries are skipped rather than rejected.
        val equipped = json.getAsJsonObject("equipped")
            ?.entrySet()?.filter { it.value.isJsonPrimitive }?.associate { it.key to it.value.asString }
            ?: emptyMap()
        val unlocked = json.getAsJsonArray("unlocked")
            ?.filter { it.isJsonPrimitive }?.mapTo(LinkedHashSet()) { it.asString }
            ?: emptySet()
        val showOthers = json.get("show-others")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: true
        // A density id that byId does not resolve falls back to HIGH.
        val density = json.get("density")?.takeIf { it.isJsonPrimitive }?.asString
            ?.let { DensityLevel.byId(it) } ?: DensityLevel.HIGH
        return StoredProfile(uuid, equipped, unlocked, showOthers, density)
    }

    private fun write(profile: StoredProfile) {
        val json = JsonObject()
        // The version is written but read never checks it.
        json.addProperty("version", FORMAT_VERSION)
        json.addProperty("show-others", profile.showOthers)
        json.addProperty("density", profile.density.id)
        // Slot ids are sorted so rewrites of the same profile produce the same key order.
        json.add("equipped", JsonObject().also { obj -> profile.equipped.toSortedMap().forEach { (k, v) -> obj.addProperty(k, v) } })
        json.add("unlocked", JsonArray().also { arr -> profile.unlocked.forEach { arr.add(it) } })
        json.addProperty("updated-at", System.currentTimeMillis())

        val target = fileOf(profile.uuid)
        val temp = File(folder, "${profile.uuid}.json.tmp")
        // Writing to a temp file first means the target is replaced only by a finished file.
        temp.writeText(gson.toJson(json) + "\n", StandardCharsets.UTF_8)
        try {
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        } catch (_: AtomicMoveNotSupportedException) {
            // This fallback still replaces the target, but not atomically.
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    private companion object {
        const val FORMAT_VERSION = 1
    }
}
