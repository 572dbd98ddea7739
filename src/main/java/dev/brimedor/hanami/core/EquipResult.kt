/*
 * Outcomes of an equip request, one for each early return or success in CosmeticService.equip.
 */
package dev.brimedor.hanami.core

import dev.brimedor.hanami.cosmetics.CosmeticDefinition

sealed interface EquipResult {
    data class Equipped(val cosmetic: CosmeticDefinition) : EquipResult
    data object AlreadyEquipped : EquipResult
    data object Locked : EquipResult
    data object Cancelled : EquipResult
    data object ProfileLoading : EquipResult
}
