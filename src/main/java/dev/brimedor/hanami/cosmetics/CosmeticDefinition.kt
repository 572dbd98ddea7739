package dev.brimedor.hanami.cosmetics

import dev.brimedor.hanami.api.cosmetic.CosmeticId
import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.api.cosmetic.CosmeticView

/**
 * The fully-resolved definition of a single cosmetic.
 *
 * Each definition belongs to exactly one [CosmeticType] and contributes:
 *  - a shop display entry ([displayName], [lore], [icon], [order]),
 *  - unlock metadata ([unlock]) covering permission, price, and whether the cosmetic is
 *    granted to everyone by default,
 *  - render geometry ([layers]), and
 *  - behaviour-specific runtime parameters ([behavior]).
 */
data class CosmeticDefinition(
    /** Cosmetic id. */
    override val id: CosmeticId,
    /** Source string for the shop name. */
    override val displayName: String,
    /** Plain-text name. */
    override val plainName: String,
    /** Source strings for the shop lore lines. */
    val lore: List<String>,
    /** Shop icon. */
    val icon: IconSpec,
    /** Shop order; ties are broken by [id]. */
    val order: Int,
    /** Unlock metadata. */
    val unlock: UnlockSpec,
    /** Shape layers to render. */
    val layers: List<Layer>,
    /** Type-specific runtime parameters. */
    val behavior: Behavior,
) : CosmeticView {
    /** Cosmetic category, derived from the behaviour block. */
    override val type: CosmeticType get() = behavior.type
    /** Permission node required to use the cosmetic. */
    override val permission: String get() = unlock.permission
    /** Price of the cosmetic, or `null` if none is set. */
    override val price: Double? get() = unlock.price
    /** Whether every player can use the cosmetic without an explicit grant. */
    override val unlockedByDefault: Boolean get() = unlock.default
}
