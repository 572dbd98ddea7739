package dev.brimedor.hanami.cosmetics

import org.bukkit.Material

/** An item icon: material, optional custom model data and glow. */
data class IconSpec(val material: Material, val customModelData: Int?, val glow: Boolean)
