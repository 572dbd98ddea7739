package dev.brimedor.hanami.core.tick

import dev.brimedor.hanami.cosmetics.CosmeticDefinition

/** A cosmetic a player wears, as seen by the ticker. */
class ActiveCosmetic(
    val definition: CosmeticDefinition,
    val privateView: Boolean,
)
