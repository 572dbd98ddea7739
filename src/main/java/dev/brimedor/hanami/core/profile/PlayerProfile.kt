package dev.brimedor.hanami.core.profile

import dev.brimedor.hanami.api.cosmetic.CosmeticId
import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.api.player.DensityLevel
import dev.brimedor.hanami.api.player.HanamiProfile
import dev.brimedor.hanami.config.PlayerDefaults
import dev.brimedor.hanami.storage.StoredProfile
import java.util.EnumMap
import java.util.UUID

/**
 * The live, mutable cosmetic profile for a single player.
 *
 * All collections handed out here are defensive copies.
 *
 * Implements [HanamiProfile], so every universal accessor is `override`; the
 * equip/unlock/dirty machinery below is specific to this class.
 *
 * @property uuid The owning player's UUID.
 */
class PlayerProfile internal constructor(
    override val uuid: UUID,
    equipped: Map<CosmeticType, CosmeticId>,
    unlocked: Set<CosmeticId>,
    showOthers: Boolean,
    density: DensityLevel,
    /** Marks the profile as read-only; mutations still set [dirty]. */
    val readOnly: Boolean = false,
) : HanamiProfile {

    /**
     * Keyed by the enum class instead of copying the map directly, because EnumMap's map-copying
     * constructor throws on an empty non-EnumMap source, such as the empty map passed by fresh.
     * Entries iterate in CosmeticType declaration order.
     */
    private val equippedMap = EnumMap<CosmeticType, CosmeticId>(CosmeticType::class.java).apply { putAll(equipped) }
    /**
     * A private copy, so later changes to the caller's set don't reach this profile. Iteration
     * keeps insertion order.
     */
    private val unlockedSet = LinkedHashSet(unlocked)

    /** Whether any mutation has happened since the last [markClean] call. */
    @Volatile
    var dirty: Boolean = false
        /**
         * This class's mutators set the flag, and so does a failed save; only markClean clears it.
         */
        internal set

    override var showOthers: Boolean = showOthers
        set(value) {
            // Assigning the same value leaves dirty as it was, so redundant writes don't trigger a
            // save.
            if (field != value) dirty = true; field = value
        }

    override var density: DensityLevel = density
        set(value) {
            if (field != value) dirty = true; field = value
        }

    /** An immutable snapshot of the equipped map. */
    override val equipped: Map<CosmeticType, CosmeticId>
        get() = equippedMap.toMap()

    /** An immutable snapshot of the unlocked set. */
    override val unlocked: Set<CosmeticId>
        get() = unlockedSet.toSet()

    /** Returns the equipped cosmetic for [type], or null if none. */
    fun equippedId(type: CosmeticType): CosmeticId? = equippedMap[type]

    /** Equips [id] into the slot for [type], replacing anything already there. */
    fun equip(type: CosmeticType, id: CosmeticId) {
        // put returns the previous occupant. Re-equipping the same id leaves dirty untouched,
        // while an empty slot (null) or a different id counts as a change.
        if (equippedMap.put(type, id) != id) dirty = true
    }

    /** Unequips the cosmetic in the slot for [type], returning it or null. */
    fun unequip(type: CosmeticType): CosmeticId? =
        equippedMap.remove(type)?.also { dirty = true }

    /** Unequips every cosmetic. */
    fun unequipAll() {
        // Checked before clearing, since emptiness can't be told afterwards. Clearing an already
        // empty map leaves dirty as it was.
        if (equippedMap.isNotEmpty()) dirty = true
        equippedMap.clear()
    }

    /** Returns whether [id] is in the unlocked set. */
    fun hasUnlocked(id: CosmeticId): Boolean = id in unlockedSet

    /** Adds [id] to the unlocked set. Returns true if it was newly added. */
    fun unlock(id: CosmeticId): Boolean = unlockedSet.add(id).also { if (it) dirty = true }

    /** Removes [id] from the unlocked set. Returns true if it was present. */
    fun revoke(id: CosmeticId): Boolean = unlockedSet.remove(id).also { if (it) dirty = true }

    /** Marks the profile as persisted, clearing the [dirty] flag. */
    fun markClean() {
        dirty = false
    }

    /** Snapshots the current state as a [StoredProfile]. */
    fun toStored(): StoredProfile = StoredProfile(
        uuid = uuid,
        equipped = equippedMap.mapKeys { it.key.id }.mapValues { it.value.value },
        unlocked = unlockedSet.map { it.value }.toSet(),
        showOthers = showOthers,
        density = density,
    )

    companion object {
        /**
         * Builds a brand-new profile for a player with no stored data, seeded
         * with the configured defaults and nothing equipped or unlocked.
         */
        fun fresh(
            uuid: UUID,
            defaults: PlayerDefaults,
            readOnly: Boolean = false,
        ) = PlayerProfile(
            uuid = uuid,
            equipped = emptyMap(),
            unlocked = emptySet(),
            showOthers = defaults.showOthers,
            density = defaults.density,
            readOnly = readOnly,
        )

        /**
         * Rebuilds a profile from a [stored] snapshot. Equipped entries whose
         * type is unknown or whose id fails to parse, and unlocked ids that
         * fail to parse, are discarded rather than throwing.
         */
        fun fromStored(stored: StoredProfile): PlayerProfile = PlayerProfile(
            uuid = stored.uuid,
            equipped = stored.equipped.mapNotNull { (typeId, cosmeticId) ->
                val type = CosmeticType.byId(typeId) ?: return@mapNotNull null
                // An entry survives only if both its type and its id resolve. Either failure drops
                // it silently.
                val id = CosmeticId.parse(cosmeticId) ?: return@mapNotNull null
                type to id
            }.toMap(),
            unlocked = stored.unlocked.mapNotNull(CosmeticId::parse).toSet(),
            showOthers = stored.showOthers,
            density = stored.density,
        )
    }
}
