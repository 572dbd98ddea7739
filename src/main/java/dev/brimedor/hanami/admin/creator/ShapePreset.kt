package dev.brimedor.hanami.admin.creator

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import org.bukkit.Material

/**
 * A particle pattern the wizard can draw. Each declares which parameters it
 * actually uses, so the editor only ever shows relevant sliders — nobody stares
 * at "strands" when they picked a ring.
 */
enum class ShapePreset(
    val label: String,
    val icon: Material,
    val description: String,
    /** The parameters this pattern reads. Anything else is hidden and ignored. */
    val params: Set<ShapeParam>,
    /** Only meaningful for wing cosmetics. Hidden from the other types. */
    val wingsOnly: Boolean = false,
) {
    /**
     * Each preset's params set decides which sliders the editor shows. Parameters left out are
     * never read.
     */
    RING(
        "Ring", Material.HEART_OF_THE_SEA, "A flat circle around you",
        setOf(ShapeParam.SIZE, ShapeParam.POINTS),
    ),

    STAR(
        "Star", Material.NETHER_STAR, "A flat five-pointed star",
        setOf(ShapeParam.SIZE, ShapeParam.POINTS),
    ),

    SPIRAL(
        "Spiral", Material.NAUTILUS_SHELL, "Winds outward as it rises",
        setOf(ShapeParam.SIZE, ShapeParam.POINTS, ShapeParam.HEIGHT, ShapeParam.TURNS),
    ),

    /**
     * This is the only preset that reads STRANDS.
     */
    HELIX(
        "Helix", Material.END_ROD, "Strands twisting around an axis",
        setOf(ShapeParam.SIZE, ShapeParam.POINTS, ShapeParam.HEIGHT, ShapeParam.TURNS, ShapeParam.STRANDS),
    ),

    SPHERE(
        "Sphere", Material.SNOWBALL, "An even shell of points",
        setOf(ShapeParam.SIZE, ShapeParam.POINTS),
    ),

    ORBIT(
        "Orbit", Material.ENDER_EYE, "A looping figure-of-eight orbit",
        setOf(ShapeParam.SIZE, ShapeParam.POINTS, ShapeParam.HEIGHT),
    ),

    /**
     * This is the only preset that reads TEXT.
     */
    TEXT(
        "Text", Material.WRITABLE_BOOK, "Letters or kanji drawn in particles",
        setOf(ShapeParam.SIZE, ShapeParam.POINTS, ShapeParam.TEXT),
    ),

    /**
     * Wing presets read only POINTS, so no size slider appears for them.
     */
    PETAL_WING(
        "Petal wing", Material.CHERRY_LEAVES, "A rounded petal with a notched tip",
        setOf(ShapeParam.POINTS), wingsOnly = true,
    ),

    BLADE_WING(
        "Blade wing", Material.FEATHER, "A long, swept-back wing",
        setOf(ShapeParam.POINTS), wingsOnly = true,
    );

    /** Whether this pattern can be used on [type] at all. */
    fun availableFor(type: CosmeticType): Boolean = wingsOnly == (type == CosmeticType.WINGS)

    companion object {
        // Keeps declaration order. WINGS gets only the two wing presets, and every other type gets
        // the seven others, never a wing.
        fun forType(type: CosmeticType): List<ShapePreset> = entries.filter { it.availableFor(type) }
    }
}
