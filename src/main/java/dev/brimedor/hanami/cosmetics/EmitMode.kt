package dev.brimedor.hanami.cosmetics

/**
 * How a [Layer] distributes its emissions across the shape's corners each tick.
 */
sealed interface EmitMode {
    /** Fire every corner every tick. */
    data object All : EmitMode

    /**
     * Fire a sweeping band of [heads] corners, advancing through the corner order.
     * [cyclesPerSecond] full loops around the shape per second; [tail] is how many
     * extra trailing corners stay lit behind the head.
     */
    data class Sweep(val heads: Int, val cyclesPerSecond: Double, val tail: Int) : EmitMode

    /** Fire [count] randomly-chosen corners every tick. */
    data class Random(val count: Int) : EmitMode

    /** Draws the path progressively instead of all at once. */
    data object Progressive : EmitMode
}
