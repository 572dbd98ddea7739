package dev.brimedor.hanami.cosmetics

import dev.brimedor.hanami.api.cosmetic.CosmeticId
import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.math.shape.Shape

/**
 * An immutable index of loaded cosmetic definitions, keyed by id and by type.
 *
 * @param definitions The cosmetic definitions to index.
 */
class CosmeticRegistry(definitions: Collection<CosmeticDefinition>) {

    /**
     * associateBy keeps the last definition for a repeated id, so get returns that one and size
     * counts it once, while byType still lists every duplicate.
     */
    private val byId: Map<CosmeticId, CosmeticDefinition> = definitions.associateBy { it.id }

    /**
     * Every CosmeticType gets an entry, an empty list when nothing matches, so getValue in all and
     * ofType never throws.
     */
    private val byType: Map<CosmeticType, List<CosmeticDefinition>> =
        CosmeticType.entries.associateWith { type ->
            definitions
                .filter { it.type == type }
                .sortedWith(compareBy<CosmeticDefinition> { it.order }.thenBy { it.id })
        }

    /** All definitions, grouped in [CosmeticType] declaration order, and within each group sorted by
     * [CosmeticDefinition.order] then [CosmeticDefinition.id]. */
    val all: List<CosmeticDefinition> = CosmeticType.entries.flatMap { byType.getValue(it) }

    /** Number of distinct ids among the loaded definitions. */
    val size: Int get() = byId.size

    /** Returns the definition for [id], or `null` if none was loaded for that id. */
    operator fun get(id: CosmeticId): CosmeticDefinition? = byId[id]

    /**
     * Returns all definitions of [type] in deterministic order: ascending [CosmeticDefinition.order],
     * with ties broken by ascending [CosmeticDefinition.id].
     */
    fun ofType(type: CosmeticType): List<CosmeticDefinition> = byType.getValue(type)

    /** Every unique [Shape] referenced by any layer in any definition. */
    fun shapes(): Set<Shape> = all.flatMapTo(HashSet()) { def -> def.layers.map { it.shape } }

    companion object {
        /** An empty registry. */
        val EMPTY = CosmeticRegistry(emptyList())
    }
}
