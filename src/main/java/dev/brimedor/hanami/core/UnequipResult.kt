package dev.brimedor.hanami.core

import dev.brimedor.hanami.cosmetics.CosmeticDefinition

/** Result of an unequip operation. */
sealed interface UnequipResult {
    /** Successfully unequipped. [cosmetic] is the cosmetic that was removed. */
    data class Unequipped(val cosmetic: CosmeticDefinition?) : UnequipResult

    /** No cosmetic was equipped in this slot. */
    data object NothingEquipped : UnequipResult

    /** The unequip was cancelled. */
    data object Cancelled : UnequipResult

    /** Player data has not loaded yet. */
    data object ProfileLoading : UnequipResult
}
