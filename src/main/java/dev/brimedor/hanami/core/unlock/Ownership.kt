package dev.brimedor.hanami.core.unlock

/**
 * Whether — and on what terms — a player can acquire an effect.
 */
sealed interface Ownership {
    /** The player already owns the effect. */
    data object Owned : Ownership
    /** The effect can be bought for [price]. */
    data class Purchasable(val price: Double) : Ownership
    /** The player does not own it and it is not for sale. */
    data object Locked : Ownership
}
