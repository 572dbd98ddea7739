package dev.brimedor.hanami.core.compat

import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

import org.bukkit.Server
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player

/**
 * Paper enhancements, resolved by reflection so the same code is safe to load on Spigot.
 * Each lookup returns null when the method is missing and the affected code path no-ops.
 *
 * This class is only constructed when the platform is [Platform.Paper].
 */
class PaperAdapter : PlatformAdapter {
    override val platform: Platform = Platform.Paper

    /**
     * publicLookup only reaches public members of public classes. A method it cannot access throws
     * IllegalAccessException, which find turns into null, so the feature is reported absent.
     */
    private val lookup: MethodHandles.Lookup = MethodHandles.publicLookup()

    /**
     * The MethodType must match exactly, including the primitive float return. Any other signature
     * makes findVirtual throw NoSuchMethodException, and this handle stays null.
     */
    private val getBodyYaw: MethodHandle? = find(
        LivingEntity::class.java, "getBodyYaw", MethodType.methodType(Float::class.javaPrimitiveType),
    )

    /** Entity → players tracking it. */
    private val getTrackedBy: MethodHandle? = find(
        Entity::class.java, "getTrackedBy", MethodType.methodType(Set::class.java),
    )

    private val getAverageTickTime: MethodHandle? = find(
        Server::class.java, "getAverageTickTime", MethodType.methodType(Double::class.javaPrimitiveType),
    )

    // Resolved eagerly and immutably, so this is final from construction.
    override val features: List<String> = buildList {
        // Labels are added only for handles that resolved, in a fixed order.
        if (getBodyYaw != null) add("body-yaw")
        if (getTrackedBy != null) add("entity-tracker viewers")
        if (getAverageTickTime != null) add("mspt")
    }

    override fun bodyYaw(entity: LivingEntity): Float? {
        val handle = getBodyYaw ?: return null
        // runCatching turns any failure during the call or the cast into null. So even with a
        // resolved handle, a single call can still report "unavailable".
        return runCatching { handle.invoke(entity) as Float }.getOrNull()
    }

    @Suppress("UNCHECKED_CAST")
    override fun trackedBy(entity: Entity): Set<Player>? {
        val handle = getTrackedBy ?: return null
        // This cast is unchecked, so the element type of the returned set is not verified here.
        return runCatching { handle.invoke(entity) as Set<Player> }.getOrNull()
    }

    override fun averageTickTimeMs(server: Server): Double? {
        val handle = getAverageTickTime ?: return null
        return runCatching { handle.invoke(server) as Double }.getOrNull()
    }

    private fun find(owner: Class<*>, name: String, type: MethodType): MethodHandle? = try {
        lookup.findVirtual(owner, name, type)
    } catch (e: NoSuchMethodException) {
        null // method missing — that feature no-ops
    } catch (e: IllegalAccessException) {
        null
    }
}
