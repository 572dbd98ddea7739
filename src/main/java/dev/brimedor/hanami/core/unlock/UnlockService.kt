package dev.brimedor.hanami.core.unlock

import dev.brimedor.hanami.core.profile.PlayerProfile
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import org.bukkit.entity.Player

/**
 * Decides whether a player has access to a cosmetic.
 */
class UnlockService(private val economyAvailable: () -> Boolean) {
    /**
     * Whether [player] can use [cosmetic].
     *
     * Access comes from a default unlock, the profile, the cosmetic's permission
     * or the wildcard permission.
     */
    fun isUnlocked(player: Player, cosmetic: CosmeticDefinition, profile: PlayerProfile?): Boolean {
        // Default unlocks need no profile, so this holds even while the profile is null.
        if (cosmetic.unlock.default) return true
        // A null profile only removes this source. Permissions below can still grant access.
        if (profile?.hasUnlocked(cosmetic.id) == true) return true
        if (player.hasPermission(cosmetic.permission)) return true
        return player.hasPermission(WILDCARD)
    }

    /** How [player] stands towards [cosmetic]. */
    fun ownership(player: Player, cosmetic: CosmeticDefinition, profile: PlayerProfile?): Ownership {
        if (isUnlocked(player, cosmetic, profile)) return Ownership.Owned
        val price = cosmetic.unlock.price
        // A priced cosmetic shows as Locked rather than Purchasable while no economy is available.
        return if (price != null && economyAvailable()) Ownership.Purchasable(price) else Ownership.Locked
    }

    companion object {
        /** Grants access to the whole catalogue. */
        const val WILDCARD = "hanami.cosmetic.*"
    }
}
