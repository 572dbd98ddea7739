package dev.brimedor.hanami.core.unlock

/**
 * The outcome of purchasing an effect.
 */
sealed interface PurchaseResult {
    /** The purchase completed at [price]. */
    data class Success(val price: Double) : PurchaseResult
    /** The player already owned the effect. */
    data object AlreadyOwned : PurchaseResult
    /** The effect is not for sale. */
    data object NotForSale : PurchaseResult
    /** No usable economy provider. */
    data object NoEconomy : PurchaseResult
    /** The player could not afford [price]; [balance] is their current balance. */
    data class InsufficientFunds(val price: Double, val balance: Double) : PurchaseResult
    /** The purchase failed for [reason]. */
    data class Failed(val reason: String) : PurchaseResult
    /** The purchase was cancelled. */
    data object Cancelled : PurchaseResult
    /** The player's profile has not loaded yet. */
    data object ProfileLoading : PurchaseResult
}
