package dev.brimedor.hanami.admin.creator

/** Which points of the shape are emitted each frame. */
enum class EmitStyle(val id: String, val label: String, val description: String) {
    /**
     * Each id is its own lower-case string, separate from the constant name.
     */
    ALL("all", "Whole shape", "Every point, every frame"),
    SWEEP("sweep", "Sweep", "Bright markers running around the shape"),
    RANDOM("random", "Sparkle", "A few random points each frame"),
    PROGRESSIVE("progressive", "Draw in", "Drawn stroke by stroke (emotes)"),
}
