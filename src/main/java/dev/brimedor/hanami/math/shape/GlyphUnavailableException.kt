package dev.brimedor.hanami.math.shape

/**
 * Thrown when no font installed in the JVM can draw [text]. We'd rather fail loudly than
 * silently rasterize tofu (`.notdef` boxes) as if it were real point-cloud output.
 */
class GlyphUnavailableException(text: String, font: String) : IllegalStateException(
    "No installed font can draw \"$text\" (requested \"$font\"). " +
        "Install a font that covers it, e.g. Noto Sans CJK.",
)
