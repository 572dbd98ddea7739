/*
 * Holds four immutable lists of lore lines: equipped, unlocked, locked and purchasable.
 */
package dev.brimedor.hanami.config

data class CosmeticLore(
    val equipped: List<String>,
    val unlocked: List<String>,
    val locked: List<String>,
    val purchasable: List<String>,
)
