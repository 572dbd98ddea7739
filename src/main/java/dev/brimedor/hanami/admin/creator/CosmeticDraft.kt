/*
 * Holds every editable setting of one cosmetic and turns them into nested, ordered maps laid out
 * like the cosmetic config. Setting a new type reruns applyTypeDefaults, which overwrites shape,
 * emit, interval and several sizing fields, so type should be chosen before fine-tuning. The
 * lateinit shape and emit are filled by the init block through applyTypeDefaults, so both are set
 * before displayName, iconMaterial or toYaml can read them. toYaml calls the private builders for
 * behaviour, particle, shape, animation and emit, and they round decimals with the companion's r.
 */
package dev.brimedor.hanami.admin.creator

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.config.CosmeticParser
import org.bukkit.Material
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.round
import kotlin.math.sin

/** All the knobs the wizard exposes, with defaults. Serialises to config-yaml style maps. */
class CosmeticDraft(type: CosmeticType, var id: String) {

    /**
     * Assigning a different type replaces shape, emit, interval, points, offsetY, spin and, for
     * every type but WINGS, size with that type's defaults, discarding earlier edits; assigning
     * the same type returns early and keeps them.
     */
    var type: CosmeticType = type
        set(value) {
            if (field == value) return
            field = value
            applyTypeDefaults()
        }
    /** null => auto gradient from color1/color2. */
    var name: String? = null
    var lore: String? = null

    var icon: Material? = null
    /**
     * Decides the unlock block in toYaml; price is written only for PRICE.
     */
    var unlock: UnlockStyle = UnlockStyle.PERMISSION
    var price: Double = 5000.0

    lateinit var shape: ShapePreset
    var size: Double = 1.0
    var points: Int = 32
    var height: Double = 1.5
    var turns: Double = 2.0
    var strands: Int = 2
    /**
     * Read only by the TEXT shape.
     */
    var text: String = "花"

    var particleStyle: ParticleStyle = ParticleStyle.GRADIENT
    var color1: String = "#ffb7c5"
    var color2: String = "#ffffff"
    var particleSize: Double = 0.8
    /**
     * Written only for the PARTICLE style; particleExists checks whether this name resolves.
     */
    var particle: String = "CHERRY_LEAVES"

    var spin: Double = 0.0
    var bob: Double = 0.0
    var flapAngle: Double = 18.0
    /**
     * Written only when type is WINGS, as the flap period.
     */
    var flapPeriod: Int = 48

    lateinit var emit: EmitStyle
    var interval: Int = 2
    var offsetY: Double = 0.0

    /**
     * Written only for TRAIL, as its mode.
     */
    var trailMode: String = "behind"
    var idleOnly: Boolean = false
    var wingScale: Double = 1.0
    var emoteDuration: Int = 60
    var emoteCooldown: Int = 15
    var emoteTriggers: EmoteTriggers = EmoteTriggers.BOTH

    /**
     * Runs after all initialisers above, so the type defaults it writes win over the literal
     * starting values such as points = 32.
     */
    init {
        applyTypeDefaults()
    }

    /**
     * Example: with no name, id "cherry_blossom-ring" and default colours give
     * "<gradient:#ffb7c5:#ffffff>Cherry Blossom Ring</gradient>".
     */
    val displayName: String
        get() = name ?: (
            "<gradient:" + color1 + ":" + color2 + ">" +
            id.split('_', '-').joinToString(" ") { w ->
                w.replaceFirstChar { c -> c.uppercase(Locale.ROOT) }
            } + "</gradient>"
        )

    val iconMaterial: Material get() = icon ?: shape.icon

    /**
     * linkedMapOf keeps insertion order, so keys come out as type, name, lore, icon, unlock, the
     * behaviour block keyed by the type's own id, particle, shape, offset, animation, emit; lore,
     * offset and animation are left out when null, zero or empty.
     */
    fun toYaml(): Map<String, Any> {
        val m = linkedMapOf<String, Any>()
        m["type"] = type.id
        m["name"] = displayName
        lore?.let { m["lore"] = listOf(it) }
        m["icon"] = mapOf("material" to iconMaterial.name)
        m["unlock"] = when (unlock) {
            UnlockStyle.FREE -> mapOf("default" to true)
            UnlockStyle.PRICE -> mapOf("price" to price)
            UnlockStyle.PERMISSION -> mapOf("permission" to "hanami.cosmetic.$id")
        }
        m[type.id] = behaviourYaml()
        m["particle"] = particleYaml()
        m["shape"] = shapeYaml()
        // Only the vertical component varies; 0.1234 is stored as 0.12.
        if (offsetY != 0.0) m["offset"] = listOf(0.0, r(offsetY), 0.0)
        animationYaml().takeIf { it.isNotEmpty() }?.let { m["animation"] = it }
        m["emit"] = emitYaml()
        return m
    }

    private fun behaviourYaml(): Map<String, Any> = when (type) {
        CosmeticType.TRAIL -> mapOf("mode" to trailMode)
        CosmeticType.AURA -> mapOf("idle-only" to idleOnly)
        CosmeticType.WINGS -> mapOf("scale" to r(wingScale))
        CosmeticType.PROJECTILE -> mapOf("applies-to" to listOf("ALL"))
        CosmeticType.EMOTE -> mapOf(
            "duration-ticks" to emoteDuration,
                "trigger" to emoteTriggers.ids,
                "cooldown-seconds" to emoteCooldown,
        )
    }

    private fun particleYaml(): Map<String, Any> = when (particleStyle) {
        ParticleStyle.DUST -> mapOf("kind" to "dust", "color" to color1, "size" to r(particleSize))
        ParticleStyle.GRADIENT -> mapOf(
            "kind" to "dust_transition",
            "colors" to listOf(color1, color2),
            "size" to r(particleSize),
        )
        ParticleStyle.PARTICLE -> mapOf("kind" to "simple", "particle" to particle)
    }

    fun shapeYaml(): Map<String, Any> = when (shape) {
        ShapePreset.RING -> mapOf("kind" to "circle", "radius" to r(size), "points" to points, "plane" to "xz")
        // Vertices come from starVertices and lie in the x-z plane.
        ShapePreset.STAR -> mapOf("kind" to "polyline", "vertices" to starVertices(size), "points" to points)
        ShapePreset.SPIRAL -> mapOf(
            "kind" to "spiral", "turns" to r(turns), "radius-start" to 0.1,
            "radius-end" to r(size), "height" to r(height), "points" to points,
        )
        ShapePreset.HELIX -> mapOf(
            "kind" to "helix", "radius" to r(size), "height" to r(height),
            "turns" to r(turns), "strands" to strands, "points" to points,
        )
        ShapePreset.SPHERE -> mapOf("kind" to "sphere", "radius" to r(size), "points" to points)
        // Example: size 1.0 and height 1.5 give amplitude [1.0, 0.38, 1.0].
        ShapePreset.ORBIT -> mapOf(
            "kind" to "lissajous", "a" to 1, "b" to 2, "c" to 3, "delta" to 90,
            "amplitude" to listOf(r(size), r(height / 4), r(size)), "points" to points,
        )
        // Example: size 1.5 and points 32 give a fallback circle of radius 0.75 with 17 points.
        ShapePreset.TEXT -> mapOf(
            "kind" to "glyph", "text" to text, "size" to r(size), "points" to points,
            "plane" to "xy",
            "fallback" to mapOf("kind" to "circle", "radius" to r(size / 2), "points" to points / 2 + 1),
        )
        ShapePreset.PETAL_WING -> mapOf("kind" to "bezier", "points" to points, "segments" to petalSegments)
        ShapePreset.BLADE_WING -> mapOf("kind" to "bezier", "points" to points, "segments" to bladeSegments)
    }

    private fun animationYaml(): Map<String, Any> {
        val m = linkedMapOf<String, Any>()
        if (spin != 0.0) m["rotate"] = mapOf("yaw" to r(spin))
        // The bob period is fixed at 60 ticks; only the amplitude is editable.
        if (bob != 0.0) m["bob"] = mapOf("amplitude" to r(bob), "period-ticks" to 60, "curve" to "sine")
        if (type == CosmeticType.WINGS) m["flap"] =
            mapOf("angle" to r(flapAngle), "period-ticks" to flapPeriod, "curve" to "sine")
        return m
    }

    private fun emitYaml(): Map<String, Any> {
        val m = linkedMapOf<String, Any>()
        m["mode"] = emit.id
        when (emit) {
            EmitStyle.SWEEP -> m["sweep"] = mapOf("heads" to 3, "cycles-per-second" to 0.5, "tail" to 2)
            // At least one particle; points 12 gives 2, points 8 gives 1.
            EmitStyle.RANDOM -> m["random"] = mapOf("count" to maxOf(1, points / 6))
            else -> {}
        }
        m["interval-ticks"] = interval
        return m
    }

    fun particleExists(): Boolean = CosmeticParser.particleByName(particle) != null

    /**
     * shape and emit are assigned first because both are lateinit and must be set before anything
     * reads them.
     */
    private fun applyTypeDefaults() {
        shape = ShapePreset.forType(type).first()
        emit = if (type == CosmeticType.EMOTE) EmitStyle.PROGRESSIVE else EmitStyle.ALL
        // TRAIL and PROJECTILE emit every tick; other types emit every second tick.
        interval = if (type == CosmeticType.TRAIL || type == CosmeticType.PROJECTILE) 1 else 2
        when (type) {
            CosmeticType.TRAIL -> { size = 0.4; points = 12; offsetY = 0.1; spin = 0.0 }
            CosmeticType.AURA -> { size = 1.0; points = 32; offsetY = 0.1; spin = 20.0 }
            CosmeticType.PROJECTILE -> { size = 0.25; points = 8; offsetY = 0.0; spin = 0.0 }
            CosmeticType.EMOTE -> { size = 1.5; points = 48; offsetY = 0.1; spin = 0.0 }
            // WINGS keeps whatever size was set before, unlike the other types.
            CosmeticType.WINGS -> { points = 60; offsetY = 0.0; spin = 0.0 }
        }
    }

    companion object {
        val PARTICLES = listOf(
            "CHERRY_LEAVES", "END_ROD", "FLAME", "SOUL_FIRE_FLAME", "SNOWFLAKE",
            "HEART", "NOTE", "ENCHANT", "GLOW", "ELECTRIC_SPARK", "WAX_ON",
            "WAX_OFF", "FIREWORK", "TOTEM_OF_UNDYING", "CLOUD", "SMOKE",
            "SOUL", "SCULK_SOUL", "DRIPPING_WATER", "DRIPPING_HONEY",
            "SPORE_BLOSSOM_AIR", "CRIMSON_SPORE", "WARPED_SPORE", "WHITE_ASH",
            "HAPPY_VILLAGER", "ANGRY_VILLAGER", "BUBBLE_POP", "SCRAPE",
            "DRAGON_BREATH", "PORTAL", "REVERSE_PORTAL", "COMPOSTER",
            "NAUTILUS", "FALLING_NECTAR",
        )

        val COLORS = listOf(
            "#ffb7c5", "#ff9fb4", "#ffffff", "#fbe4ea", "#e0452b", "#b52a1a",
            "#ffd27f", "#f3c969", "#9fd8ff", "#7fb3e6", "#c6b3ff", "#8a6fd1",
            "#a8e6a1", "#5fa65a", "#1a1a1a", "#6b6b6b",
        )

        /**
         * Rounds to two decimals; kotlin.math.round breaks ties toward the even integer, so 0.456
         * becomes 0.46 and 0.375 becomes 0.38.
         */
        fun r(v: Double): Double = round(v * 100) / 100

        /**
         * Eleven points at 36 degree steps starting straight up the z axis; even indices sit on
         * the full radius and odd ones on 0.45 of it, and index 10 repeats index 0, so the
         * polyline closes on itself.
         */
        private fun starVertices(radius: Double): List<List<Double>> {
            val out = ArrayList<List<Double>>()
            for (i in 0..10) {
                val angle = PI / 2 + i * PI / 5
                val rr = if (i % 2 == 0) radius else radius * 0.45
                out += listOf(r(cos(angle) * rr), 0.0, r(sin(angle) * rr))
            }
            return out
        }

        /**
         * Five chained segments of four 2D points each; every segment starts at the previous one's
         * last point, so the outline is continuous from near the origin out and back again.
         */
        private val petalSegments: List<List<List<Double>>> = listOf(
            listOf(
                listOf(0.05, 0.15), listOf(0.20, 0.62),
                listOf(0.55, 0.92), listOf(0.90, 0.82),
            ),
            listOf(listOf(0.90, 0.82), listOf(0.92, 0.74), listOf(0.87, 0.67), listOf(0.84, 0.62)),
            listOf(listOf(0.84, 0.62), listOf(0.92, 0.62), listOf(0.99, 0.56), listOf(1.00, 0.48)),
            listOf(listOf(1.00, 0.48), listOf(0.98, 0.15), listOf(0.70, -0.20), listOf(0.40, -0.30)),
            listOf(listOf(0.40, -0.30), listOf(0.25, -0.33), listOf(0.12, -0.20), listOf(0.05, -0.05)),
        )

        /**
         * Two segments meeting at the tip (1.30, 0.70); the second runs back to just below the
         * origin, closing the blade.
         */
        private val bladeSegments: List<List<List<Double>>> = listOf(
            listOf(listOf(0.05, 0.10), listOf(0.40, 0.55), listOf(0.90, 0.80), listOf(1.30, 0.70)),
            listOf(listOf(1.30, 0.70), listOf(0.95, 0.40), listOf(0.60, 0.05), listOf(0.05, -0.10)),
        )
    }
}
