package dev.brimedor.hanami.admin.creator

/**
 * How a player unlocks this cosmetic.
 */
enum class UnlockStyle(val label: String) {
    /**
     * Each constant pairs with a readable label for display.
     */
    FREE("Free for everyone"),
    PERMISSION("Permission only"),
    PRICE("Buy with money"),
}
