package dev.brimedor.hanami.core.unlock

/**
 * The outcome of revoking an effect from a player.
 */
sealed interface RevokeResult {
    /** The effect was just revoked. */
    data object Revoked : RevokeResult
    /** The player did not own the effect. */
    data object NotGranted : RevokeResult
    /** The revoke failed with [error]. */
    data class Failed(val error: Throwable) : RevokeResult
}
