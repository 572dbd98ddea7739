package dev.brimedor.hanami.math.shape

import dev.brimedor.hanami.math.PointCloud
import dev.brimedor.hanami.math.Vec3
import java.awt.Font
import java.awt.GraphicsEnvironment
import java.awt.font.FontRenderContext
import java.awt.geom.PathIterator
import java.util.concurrent.ConcurrentHashMap

/**
 * A single character (or short string) rendered as its outline — the rim of its glyph
 * shapes — in a named font, such as `Noto Sans CJK SC` for Japanese/Chinese/Korean.
 *
 * The outline is drawn in the XY plane (screen "up" maps onto +Y), centered at the origin,
 * scaled so its full height is [height] metres. Multi-contour glyphs like 漢 (outer + inner
 * bit) trace every contour.
 *
 * Uses the JDK only (no renderer, no network). Needs a font that actually covers the text;
 * see [resolveFont]. If the JVM reports no installed coverage, we fail loudly
 * instead of silently rendering tofu boxes.
 */
data class Glyph(
    val text: String,
    /** Logical font family, e.g. "Noto Sans CJK SC" / "TakaoPGothic" / "Monospaced". */
    val font: String,
    /** Total height in metres. */
    val height: Double,
    val points: Int,
) : Shape {

    override fun sample(): PointCloud {
        // A null result means no installed font covers every character, so this fails before any
        // drawing.
        val awtFont = resolveFont(font, text) ?: throw GlyphUnavailableException(text, font)
        val gv = awtFont.deriveFont(Font.PLAIN, RENDER_SIZE)
            .createGlyphVector(FontRenderContext(null, true, true), text)
        val outline = gv.outline
        val b = outline.bounds2D
        // Text with no ink, such as a space, has zero-height bounds and would divide by zero
        // below.
        if (b.height <= 0.0) throw GlyphUnavailableException(text, font)

        // For example, a height of 0.5 m over 100 px bounds gives 0.005 m per px.
        val scale = height / b.height
        val cx = b.centerX
        val cy = b.centerY

        // Collect the outline as polylines (one per contour), in local metres.
        val polylines = mutableListOf<List<Vec3>>()
        var current = mutableListOf<Vec3>()
        val c = DoubleArray(6)
        // A flattening iterator yields only MOVETO, LINETO and CLOSE, so curve segments never
        // reach the switch.
        val pathIterator = outline.getPathIterator(null, FLATNESS)
        while (!pathIterator.isDone) {
            when (pathIterator.currentSegment(c)) {
                PathIterator.SEG_MOVETO -> {
                    // A lone moveto point is dropped. Only contours with two or more vertices
                    // become polylines.
                    if (current.size > 1) polylines.add(current)
                    current = mutableListOf(toLocal(c, cx, cy, scale))
                }
                PathIterator.SEG_LINETO -> current.add(toLocal(c, cx, cy, scale))
                PathIterator.SEG_CLOSE -> {
                    // Repeating the first vertex makes the closing edge part of the traced
                    // outline.
                    current.firstOrNull()?.let(current::add)
                    if (current.size > 1) polylines.add(current)
                    current = mutableListOf()
                }
            }
            pathIterator.next()
        }
        // Keeps a final contour that ended without SEG_CLOSE.
        if (current.size > 1) polylines.add(current)
        return PointCloud.of(Resample.uniform(polylines, points))
    }

    /** AWT: +y is down; flip it so the glyph stands upright along +Y. */
    private fun toLocal(c: DoubleArray, cx: Double, cy: Double, scale: Double) =
        Vec3((c[0] - cx) * scale, -(c[1] - cy) * scale, 0.0)

    companion object {
        /** Rasterization size for the source outline; scaled to [height] afterwards. */
        private const val RENDER_SIZE = 128f

        /** Max chordal gap (px at RENDER_SIZE) when flattening curves. */
        private const val FLATNESS = 0.6

        // Only successful lookups are stored, so uncovered text rescans the installed fonts on
        // every call.
        private val fontCache = ConcurrentHashMap<String, Font>()

        /**
         * Resolve [family] to a font that can actually draw every char of [text].
         *
         * 1. The requested family, if it covers the text.
         * 2. Otherwise the first installed font that covers the text.
         * A found font is cached per family and text.
         * null if no installed font can draw it. Callers should fail loudly rather than
         * silently rendering tofu boxes as point-cloud output.
         */
        fun resolveFont(family: String, text: String): Font? {
            val cacheKey = "$family|$text"
            fontCache[cacheKey]?.let { return it }

            // Size 12 only probes coverage. An unknown family still yields a Font rather than
            // null, so coverage decides.
            val requested = Font(family, Font.PLAIN, 12)
            val found = if (requested.canDisplayUpTo(text) == -1) {
                requested
            } else {
                // The first covering font in the list order wins.
                GraphicsEnvironment.getLocalGraphicsEnvironment().allFonts
                    .firstOrNull { it.canDisplayUpTo(text) == -1 }
            }
            if (found != null) fontCache[cacheKey] = found
            return found
        }
    }
}
