package dev.brimedor.hanami.core

/**
 * Outcome of playing an emote.
 * Sealed so callers can pattern-match on all possible results without an `else` branch.
 */
sealed interface PlayResult {
    /** The emote was played. */
    data object Played : PlayResult

    /**
     * The player's cooldown has not yet expired.
     * @param secondsLeft Seconds remaining on the cooldown.
     */
    data class OnCooldown(val secondsLeft: Long) : PlayResult

    /**
     * The play was cancelled before it executed.
     */
    data object Cancelled : PlayResult
}
