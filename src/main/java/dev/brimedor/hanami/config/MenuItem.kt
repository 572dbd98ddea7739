/*
 * One parsed menu item: material, text, model data, glow and click action.
 */
package dev.brimedor.hanami.config

import org.bukkit.Material

data class MenuItem(
    val material: Material,
    val name: String,
    val lore: List<String>,
    val customModelData: Int?,
    val glow: Boolean,
    val action: MenuAction,
)
