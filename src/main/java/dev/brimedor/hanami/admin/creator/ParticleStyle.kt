package dev.brimedor.hanami.admin.creator

import org.bukkit.Material

/** How each point of the shape is drawn. */
enum class ParticleStyle(val label: String, val icon: Material) {
    /**
     * The icon is an item Material, not a particle type.
     */
    DUST("Coloured dust", Material.REDSTONE),
    GRADIENT("Two-colour fade", Material.GLOWSTONE_DUST),
    PARTICLE("Stock particle", Material.BLAZE_POWDER),
}
