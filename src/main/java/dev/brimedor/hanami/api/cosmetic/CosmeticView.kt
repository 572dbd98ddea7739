package dev.brimedor.hanami.api.cosmetic

/** Read-only view of a loaded cosmetic. */
interface CosmeticView {
    /**
     * Equality goes through the normalised CosmeticId value, never through the display names.
     */
    val id: CosmeticId
    val type: CosmeticType
    /** Display name, suitable for item names. */
    val displayName: String
    /** Plain display name without any colour markup. */
    val plainName: String
    /** The permission node that grants access to this cosmetic. */
    val permission: String
    /** Shop price, or `null` when the cosmetic has no price tag. */
    val price: Double?
    /** Whether every player may use this cosmetic without buying it. */
    val unlockedByDefault: Boolean
}
