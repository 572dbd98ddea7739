/*
 * Turns a config node into a tree of Shape values. parse reads the kind and the plane, then builds
 * the matching shape from bounded numeric fields, and hands Bezier paths to parseBezier. Container
 * kinds parse their children by calling parse again with depth + 1. Problems are reported through
 * node.error, and a null result means no shape. Callers pass only the node, because depth defaults
 * to zero at the top level.
 */
package dev.brimedor.hanami.config

import dev.brimedor.hanami.math.Vec3
import dev.brimedor.hanami.math.shape.Axis
import dev.brimedor.hanami.math.shape.BezierPath
import dev.brimedor.hanami.math.shape.BezierSegment
import dev.brimedor.hanami.math.shape.Circle
import dev.brimedor.hanami.math.shape.Glyph
import dev.brimedor.hanami.math.shape.Helix
import dev.brimedor.hanami.math.shape.Line
import dev.brimedor.hanami.math.shape.Lissajous
import dev.brimedor.hanami.math.shape.Mirror
import dev.brimedor.hanami.math.shape.Plane
import dev.brimedor.hanami.math.shape.PointShape
import dev.brimedor.hanami.math.shape.Polyline
import dev.brimedor.hanami.math.shape.Radial
import dev.brimedor.hanami.math.shape.Shape
import dev.brimedor.hanami.math.shape.Sphere
import dev.brimedor.hanami.math.shape.Spiral
import dev.brimedor.hanami.math.shape.Transform
import dev.brimedor.hanami.math.shape.Union
import dev.brimedor.hanami.math.shape.WithFallback

/**
 * Turns a `shape:` block into a [Shape].
 *
 * Shapes can nest: `mirror`, `radial`, `union` and `transform` each hold one or
 * more child shapes, so this parses recursively, with a cap on the depth.
 */
object ShapeParser {

    /** All kinds, for naming them in error messages. */
    val KINDS: List<String> = listOf(
        "point", "line", "polyline", "circle", "spiral", "helix", "lissajous",
        "sphere", "bezier", "glyph", "mirror", "union", "transform", "radial",
    )

    /**
     * Depth is checked before anything else is read. The root is at depth 0, so children at depths
     * 1 through 8 parse and any shape at depth 9 is rejected.
     */
    private const val MAX_DEPTH = 8
    /**
     * Every kind uses this range for its sample count, so 0 or 5000 points falls outside it.
     */
    private val POINTS = 1..2000
    private val SIZE = 0.01..32.0

    fun parse(node: ConfigNode, depth: Int = 0): Shape? {
        if (depth > MAX_DEPTH) {
            node.error(null, "shapes are nested more than $MAX_DEPTH levels deep")
            return null
        }
        // The kind is lowercased, so "Circle" and "circle" select the same branch. A missing kind
        // returns null at once.
        val kind = node.requireString("kind")?.lowercase() ?: return null

        // The plane is read before the kind is dispatched, so it is read for every kind. Only
        // circle, spiral, polyline and bezier use it, and the default is XZ.
        val plane = node.choice("plane", Plane.XZ, Plane.entries.map { it.name.lowercase() }) { raw ->
            Plane.byId(raw)
        }

        return when (kind) {
            "point" -> PointShape

            "line" -> Line(
                from = node.vec3("from", Vec3.ZERO),
                to = node.vec3("to", Vec3.UP),
                points = node.int("points", 8, POINTS),
            )

            "circle" -> Circle(
                radius = node.double("radius", 1.0, SIZE),
                points = node.int("points", 24, POINTS),
                plane = plane,
                arcDegrees = node.double("arc", 360.0, 1.0..360.0),
            )

            "spiral" -> Spiral(
                turns = node.double("turns", 2.0, 0.1..64.0),
                radiusStart = node.double("radius-start", 0.1, 0.0..32.0),
                radiusEnd = node.double("radius-end", 1.0, 0.0..32.0),
                height = node.double("height", 0.0, -32.0..32.0),
                points = node.int("points", 32, POINTS),
                plane = plane,
            )

            "helix" -> Helix(
                radius = node.double("radius", 0.8, SIZE),
                height = node.double("height", 2.0, -32.0..32.0),
                turns = node.double("turns", 2.0, 0.1..64.0),
                strands = node.int("strands", 1, 1..16),
                points = node.int("points", 32, POINTS),
            )

            "lissajous" -> Lissajous(
                a = node.double("a", 1.0, 0.0..32.0),
                b = node.double("b", 2.0, 0.0..32.0),
                c = node.double("c", 0.0, 0.0..32.0),
                deltaDegrees = node.double("delta", 90.0, -360.0..360.0),
                amplitude = node.vec3("amplitude", Vec3(1.0, 0.2, 1.0)),
                points = node.int("points", 48, POINTS),
            )

            "sphere" -> Sphere(
                radius = node.double("radius", 1.0, SIZE),
                points = node.int("points", 32, POINTS),
                shell = node.bool("shell", true),
            )

            "bezier" -> parseBezier(node, plane)

            "polyline" -> {
                // A missing vertices key acts like an empty list. That leads to the single "at
                // least two vertices" error below.
                val raw = node.rawList("vertices").orEmpty()
                // Each entry that fails to parse is reported with its index and dropped. A
                // two-element list is placed on the plane, while a three-element vector is used as
                // given.
                val vertices = raw.mapIndexedNotNull { i, value ->
                    val vec = ConfigNode.parseVec(value, true)
                    if (vec == null) {
                        node.error("vertices[$i]", "expected [x, y, z] or [u, v]")
                        null
                    } else if (value is List<*> && value.size == 2) {
                        plane.place(vec.x, vec.y)
                    } else {
                        vec
                    }
                }
                // The count is taken after bad entries are dropped. So [[0,0], "x"] reports both
                // the bad entry and the too-few error.
                if (vertices.size < 2) {
                    node.error("vertices", "a polyline needs at least two vertices")
                    return null
                }
                Polyline(vertices, node.int("points", 24, POINTS))
            }

            "glyph" -> {
                val text = node.requireString("text")
                // A null text returns without adding an error here. Only a text that is present
                // but blank gets the "must not be empty" message.
                if (text.isNullOrBlank()) {
                    if (text != null) node.error("text", "text must not be empty")
                    return null
                }
                val glyph = Glyph(
                    text = text,
                    font = node.string("font", "Serif"),
                    height = node.double("size", 1.0, SIZE),
                    points = node.int("points", 90, POINTS),
                )
                // The fallback is optional and is parsed one level deeper. If it is missing or
                // fails to parse, the glyph is returned on its own, not wrapped.
                val fallback = node.node("fallback")?.let { parse(it, depth + 1) }
                if (fallback != null) WithFallback(glyph, fallback) else glyph
            }

            "mirror" -> {
                // Both the child node and its parse result must be present. Either null makes the
                // whole mirror null.
                val inner = parse(node.node("shape", required = true) ?: return null, depth + 1)
                    ?: return null
                // The axis name is matched case-insensitively against the Axis entries, and X is
                // the default.
                val axis = node.choice("axis", Axis.X, Axis.entries.map { it.name.lowercase() }) { raw ->
                    Axis.entries.firstOrNull { it.name.equals(raw, ignoreCase = true) }
                }
                Mirror(axis, inner)
            }

            "radial" -> {
                // The shapes list takes precedence. The single shape key is only consulted when
                // the list gives no parsed children, either because it is missing or because every
                // child failed.
                val children = node.nodeList("shapes").mapNotNull { parse(it, depth + 1) }
                    .ifEmpty { listOfNotNull(node.node("shape")?.let { parse(it, depth + 1) }) }
                if (children.isEmpty()) {
                    node.error("shapes", "a radial needs `shape:` or a `shapes:` list")
                    return null
                }
                // The count defaults to the number of children, so three listed shapes give a
                // count of 3 unless count is set.
                Radial(
                    radius = node.double("radius", 1.0, SIZE),
                    count = node.int("count", children.size, 1..64),
                    shapes = children,
                )
            }

            "union" -> {
                // Children that fail are dropped here; their own parse calls have already reported
                // why. The union is rejected only when none survive.
                val children = node.nodeList("shapes").mapNotNull { parse(it, depth + 1) }
                if (children.isEmpty()) {
                    node.error("shapes", "a union needs at least one shape")
                    return null
                }
                Union(children)
            }

            "transform" -> {
                // This follows the same rule as mirror: a missing or unparseable child makes the
                // transform null.
                val inner = parse(node.node("shape", required = true) ?: return null, depth + 1)
                    ?: return null
                Transform(
                    shape = inner,
                    translate = node.vec3("translate", Vec3.ZERO),
                    rotate = node.vec3("rotate", Vec3.ZERO),
                    scale = node.double("scale", 1.0, 0.01..32.0),
                )
            }

            else -> {
                // The message lists every name in KINDS, so a new kind should be added there as
                // well as to this when.
                node.error("kind", "unknown shape \"$kind\" (expected one of: ${KINDS.joinToString()})")
                null
            }
        }
    }

    /**
     * A Bezier path is given as segments, each `[start, control1, control2, end]`.
     * Two-value points are placed on the shape's plane when it has one set,
     * otherwise on the XY plane.
     */
    private fun parseBezier(node: ConfigNode, defaultPlane: Plane): Shape? {
        // The plane passed in always has a value, because choice fills in XZ. Checking has tells
        // an explicit plane apart from that default, so a bezier with no plane key uses XY.
        val plane = if (node.has("plane")) defaultPlane else Plane.XY
        val raw = node.rawList("segments")
        // A missing segments key and an empty list get the same error.
        if (raw.isNullOrEmpty()) {
            node.error("segments", "a bezier needs at least one segment: [[x,y], [x,y], [x,y], [x,y]]")
            return null
        }
        // An entry that is not a list, that does not hold exactly four points, or that has a point
        // that fails to parse is reported with its index and dropped.
        val segments = raw.mapIndexedNotNull { i, entry ->
            val points = (entry as? List<*>)?.map { value ->
                val vec = ConfigNode.parseVec(value, true)
                if (vec != null && value is List<*> && value.size == 2) plane.place(vec.x, vec.y) else vec
            }
            if (points == null || points.size != 4 || points.any { it == null }) {
                node.error("segments[$i]", "expected four points [start, control1, control2, end]")
                null
            } else {
                // Entries with null points were rejected by the check above, so these
                // requireNotNull calls do not throw.
                BezierSegment(
                    requireNotNull(points[0]),
                    requireNotNull(points[1]),
                    requireNotNull(points[2]),
                    requireNotNull(points[3]),
                )
            }
        }
        // If every segment failed, null is returned with no further error, since each failure was
        // already reported.
        if (segments.isEmpty()) return null
        return BezierPath(segments, node.int("points", 48, POINTS))
    }
}
