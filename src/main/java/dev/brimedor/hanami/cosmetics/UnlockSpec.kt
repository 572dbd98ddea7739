/*
 * Holds a permission, an optional price and a default flag for one unlock.
 */
package dev.brimedor.hanami.cosmetics

data class UnlockSpec(
    val permission: String,
    val price: Double?,
    val default: Boolean,
)
