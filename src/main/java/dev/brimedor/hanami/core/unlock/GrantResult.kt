package dev.brimedor.hanami.core.unlock

/**
 * The outcome of granting an effect to a player.
 */
sealed interface GrantResult {
    /** The effect was just granted. */
    data object Granted : GrantResult
    /** The player already owned the effect. */
    data object AlreadyOwned : GrantResult
    /** The grant was cancelled. */
    data object Cancelled : GrantResult
    /** The grant failed with [error]. */
    data class Failed(val error: Throwable) : GrantResult
}
