/*
 * Turns each entry under the cosmetics configuration section into a CosmeticDefinition, or into a
 * list of ConfigErrors when it cannot. parseAll walks the section's keys and hands each one to
 * parse. parse checks the id, isolates the entry's node, then builds the type, name, layers,
 * behavior, icon and unlock through the private helpers. The helpers report problems through
 * node.error rather than throwing, and return null or a default where a part is unusable. They
 * also fill in defaults that depend on the type, such as the wings flap, per-tick emission for
 * trails and projectiles, and progressive emission for emotes.
 */
package dev.brimedor.hanami.config

import dev.brimedor.hanami.api.cosmetic.CosmeticId
import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.core.render.Palette
import dev.brimedor.hanami.core.render.ParticleSpec
import dev.brimedor.hanami.cosmetics.Animation
import dev.brimedor.hanami.cosmetics.Behavior
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import dev.brimedor.hanami.cosmetics.Emit
import dev.brimedor.hanami.cosmetics.EmitMode
import dev.brimedor.hanami.cosmetics.EmoteTrigger
import dev.brimedor.hanami.cosmetics.IconSpec
import dev.brimedor.hanami.cosmetics.Keyframe
import dev.brimedor.hanami.cosmetics.Layer
import dev.brimedor.hanami.cosmetics.Oscillation
import dev.brimedor.hanami.cosmetics.TrailMode
import dev.brimedor.hanami.cosmetics.UnlockSpec
import dev.brimedor.hanami.libs.kyori.adventure.text.minimessage.MiniMessage
import dev.brimedor.hanami.math.Easing
import dev.brimedor.hanami.math.Vec3
import dev.brimedor.hanami.math.shape.GlyphUnavailableException
import dev.brimedor.hanami.math.shape.ShapeCache
import org.bukkit.Color
import org.bukkit.Material
import org.bukkit.Particle
import org.bukkit.block.data.BlockData
import org.bukkit.entity.EntityType
import org.bukkit.inventory.ItemStack

/**
 * Parses and validates the `cosmetics` section of the configuration.
 *
 * Authoring mistakes are collected as [ConfigError]s instead of failing fast, and only
 * cosmetics without errors become a [CosmeticDefinition].
 */
class CosmeticParser(
    private val shapeCache: ShapeCache,
    // Kept only for stripping MiniMessage from display names.
    private val miniMessage: MiniMessage = MiniMessage.miniMessage(),
) {

    /**
     * Names accepted for a particle section's kind, used here only to list the choices in the
     * unknown-kind error. The configured kind has hyphens turned into underscores before it is
     * compared, so dust-transition matches dust_transition.
     */
    private val particleKinds = listOf("simple", "dust", "dust_transition", "color", "block", "item")

    /**
     * Result of parseAll: the cosmetics that parsed, plus the warnings from those and the errors
     * from the ones that did not, in the order the section's keys are visited.
     */
    data class Result(val cosmetics: List<CosmeticDefinition>, val problems: List<ConfigError>)

    /** Parses every `cosmetics.<id>` entry, collecting problems instead of failing fast. */
    fun parseAll(root: ConfigNode): Result {
        val section = root.node("cosmetics")
        // A missing cosmetics section only produces a warning on root and an empty result; that
        // warning is not added to problems.
        if (section == null) {
            root.warn("cosmetics", "no cosmetics defined")
            return Result(emptyList(), emptyList())
        }

        val cosmetics = mutableListOf<CosmeticDefinition>()
        val problems = mutableListOf<ConfigError>()
        // Each key is parsed on its own, so one broken cosmetic does not stop the rest. A valid
        // cosmetic still adds its warnings to problems.
        for (key in section.keys()) {
            when (val parsed = parse(section.file, key, section)) {
                is ValidationResult.Valid -> {
                    cosmetics += parsed.value
                    problems += parsed.warnings
                }
                is ValidationResult.Invalid -> problems += parsed.errors
            }
        }
        return Result(cosmetics, problems)
    }

    /** Parses a single cosmetic. [parent] is the `cosmetics` section it lives in. */
    fun parse(file: String, key: String, parent: ConfigNode): ValidationResult<CosmeticDefinition> {
        val errors = mutableListOf<ConfigError>()
        val id = CosmeticId.parse(key)
        // The id is checked first. With a bad id nothing else in the entry is read, so this one
        // error is all the entry reports.
        if (id == null) {
            errors += ConfigError(file, parent.pathOf(key), "invalid id \"$key\" — use lowercase letters, digits, _ and -")
            return ValidationResult.Invalid(errors)
        }

        // isolated receives the error list, and a null result means the key does not hold a
        // section.
        val node = parent.isolated(key, errors) ?: run {
            errors += ConfigError(file, parent.pathOf(key), "expected a section describing the cosmetic")
            return ValidationResult.Invalid(errors)
        }

        // A missing or unknown type leaves type null. The unknown branch reports through
        // node.error and then maps to null. A null type later skips parseBehavior and makes
        // parseIcon fall back to PAPER.
        val type = node.requireString("type")?.let { raw ->
            CosmeticType.byId(raw) ?: node.error(
                "type",
                "unknown type \"$raw\" (expected one of: " + CosmeticType.entries.joinToString { it.id } + ")",
            ).let { null }
        }

        // name defaults to the id value. plainName is the name with MiniMessage tags removed, so
        // <pink>Sakura gives Sakura. If stripping throws, the error is reported on name and the id
        // value is used as the plain name.
        val name = node.string("name", id.value)
        val plainName = runCatching { miniMessage.stripTags(name) }.getOrElse {
            node.error("name", "invalid MiniMessage: ${it.message}")
            id.value
        }

        // Every part is parsed even after an earlier failure, so a single pass reports all the
        // problems in the entry.
        val layers = parseLayers(node, type)
        val behavior = type?.let { parseBehavior(it, node) }
        val icon = parseIcon(node.node("icon"), type, node)
        val unlock = parseUnlock(node.node("unlock"), id)

        // The builder runs only when the collected errors allow it. lore and category-order are
        // read inside it, and category-order defaults to 100.
        return ValidationResult.of(errors) {
            val lore = node.stringList("lore")
            val order = node.int("category-order", 100)
            // behavior is null only when type failed to parse, and that path has already reported
            // an error; this check relies on that.
            requireNotNull(behavior) { "validated above" }

            CosmeticDefinition(id, name, plainName, lore, icon, order, unlock, layers, behavior)
        }
    }

    // ------------------------------------------------------------------------------------
    // Layers
    // ------------------------------------------------------------------------------------

    private fun parseLayers(node: ConfigNode, type: CosmeticType?): List<Layer> {
        val layerNodes = node.nodeList("layers")
        // A cosmetic can declare `layers:` or just a single inline layer.
        val layers = if (layerNodes.isEmpty()) {
            listOfNotNull(parseLayer(node, null, type))
        } else {
            // With a layers list, the cosmetic node is passed as the inherited node, so any
            // section an entry lacks is taken from the cosmetic. Entries that fail to parse are
            // dropped by mapNotNull.
            layerNodes.mapNotNull { parseLayer(it, node, type) }
        }

        // Only reported when layers is declared. This also fires when layers is present but gives
        // no entries, because the inline attempt runs first and its own missing-section errors
        // come with it.
        if (layers.isEmpty() && node.has("layers")) {
            node.error("layers", "no valid layers")
        }
        return layers
    }

    private fun parseLayer(own: ConfigNode, inherited: ConfigNode?, type: CosmeticType?): Layer? {
        // particle and shape are required. A missing section is reported by pickLayerSection and
        // leaves the value null, which turns the whole layer into null at the end.
        val particle = pickLayerSection(own, inherited, "particle", required = true)?.let(::parseParticle)
        val shapeSection = pickLayerSection(own, inherited, "shape", required = true)
        val shape = shapeSection?.let(ShapeParser::parse)
        // Resolve shapes up front so a missing font is reported here.
        if (shapeSection != null && shape != null) {
            try {
                // shapeCache.get is called here only to validate the shape. An empty result, a
                // missing font glyph or any other runtime failure becomes an error on the shape
                // section instead of escaping parse.
                if (shapeCache.get(shape).isEmpty) {
                    shapeSection.error(null, "the shape produced no points")
                }
            } catch (unavailable: GlyphUnavailableException) {
                shapeSection.error(null, "${unavailable.message} Add a `fallback:` shape to use when the font is missing.")
            } catch (bad: RuntimeException) {
                shapeSection.error(null, "could not build shape: ${bad.message}")
            }
        }
        // palette, animation and emit are optional. animation and emit still get defaults that
        // depend on the type when their sections are absent.
        val palette = pickLayerSection(own, inherited, "palette", required = false)?.let(::parsePalette)
        val animation = parseAnimation(pickLayerSection(own, inherited, "animation", required = false), type)
        val emit = parseEmit(pickLayerSection(own, inherited, "emit", required = false), type)

        // `offset` comes from the layer itself when it sets one, otherwise from the cosmetic.
        val offsetNode = if (own.has("offset") || inherited == null) own else inherited
        val offset = offsetNode.vec3("offset", Vec3.ZERO)

        // Only a missing particle or shape discards the layer. Palette, animation and emit never
        // do.
        return if (particle != null && shape != null) {
            Layer(particle, palette, shape, offset, animation, emit)
        } else null
    }

    // ------------------------------------------------------------------------------------
    // Particles
    // ------------------------------------------------------------------------------------

    /** Parses a particle section; an unknown particle name falls back to its `fallback:` section when one is given. */
    fun parseParticle(node: ConfigNode): ParticleSpec? {
        // When kind is not given it is inferred. A colors list means dust_transition, a color with
        // no particle name means dust, and anything else means simple. The value is lowercased
        // with hyphens turned into underscores, so Dust-Transition reads as dust_transition.
        val kind = node.string(
            "kind",
            when {
                node.has("colors") -> "dust_transition"
                node.has("color") && !node.has("particle") -> "dust"
                else -> "simple"
            },
        ).lowercase().replace('-', '_')

        val name = node.string("particle")
        // An unknown particle name is checked before the kind switch. With a fallback section, the
        // whole section is replaced by a recursive parse of that fallback, which can itself fall
        // back again. Without one, the section yields null.
        if (name != null && particleByName(name) == null) {
            node.node("fallback")?.let { return parseParticle(it) }
            node.error("particle", "unknown particle \"$name\" on this server version (add a `fallback:` particle for older versions)")
            return null
        }

        return when (kind) {
            "simple" -> {
                val particle = particle(node) ?: return null
                // simple only accepts particles whose data type is Void, meaning they take no
                // extra data.
                if (particle.dataType != Void::class.java) {
                    node.error("particle", "${particle.name} needs extra data (${particle.dataType.simpleName}); use a matching `kind`")
                    null
                } else ParticleSpec.Simple(particle)
            }
            "dust" -> {
                val color = node.color("color")
                // Only a missing color key is reported here. A color that is present but cannot be
                // read still leaves the spec null, with no further error from this line.
                if (color == null && !node.has("color")) node.error("color", "missing required colour")
                // size defaults to 1.0 and is limited to the range 0.01..4.0.
                val size = node.double("size", 1.0, 0.01..4.0).toFloat()
                color?.let { ParticleSpec.Dust(it, size) }
            }
            "dust_transition" -> {
                val colors = node.colorList("colors")
                // Exactly two colours are needed, so a list of one or three is rejected. The first
                // is the start colour and the second the end colour.
                if (colors.size != 2) {
                    node.error("colors", "expected exactly two colours: [from, to]")
                    null
                } else ParticleSpec.DustTransition(
                    colors[0], colors[1], node.double("size", 1.0, 0.01..4.0).toFloat(),
                )
            }
            "color" -> {
                val particle = particle(node) ?: return null
                // The color kind defaults to white when no colour is given, and expect then checks
                // that the particle takes Color data.
                val color = node.color("color") ?: Color.WHITE
                if (!expect(node, particle, Color::class.java)) null
                else ParticleSpec.Colored(particle, color)
            }
            "item" -> {
                // item and block default their particle to ITEM and FALLING_DUST. The particle,
                // material, block data and data type are checked in that order, and the first
                // failure returns null.
                val particle = particle(node, default = "ITEM") ?: return null
                val material = material(node, "item", requireBlock = false) ?: return null
                // The stack is a single item of the material, with nothing else set on it.
                val stack = ItemStack(material)
                if (!expect(node, particle, ItemStack::class.java)) null
                else ParticleSpec.Item(particle, stack)
            }
            "block" -> {
                val particle = particle(node, default = "FALLING_DUST") ?: return null
                val material = material(node, "block", requireBlock = true) ?: return null
                val data = createBlockData(node, material) ?: return null
                if (!expect(node, particle, BlockData::class.java)) null
                else ParticleSpec.Block(particle, data)
            }
            else -> {
                node.error("kind", "unknown particle kind \"$kind\" (expected one of: ${particleKinds.joinToString()})")
                null
            }
        }
    }

    private fun particle(node: ConfigNode, default: String? = null): Particle? {
        // The particle key wins over default. With neither, or with a name particleByName cannot
        // resolve, the problem is reported and null is returned.
        val name = node.string("particle") ?: default
        if (name == null) {
            node.error("particle", "missing required particle name")
            return null
        }
        return particleByName(name) ?: run {
            node.error("particle", "unknown particle \"$name\"")
            null
        }
    }

    private fun expect(node: ConfigNode, particle: Particle, wanted: Class<*>): Boolean {
        // isAssignableFrom also passes a particle whose data type is a subtype of the wanted
        // class.
        if (wanted.isAssignableFrom(particle.dataType)) return true
        node.error("particle", "${particle.name} does not take ${wanted.simpleName} data (it takes ${particle.dataType.simpleName})")
        return false
    }

    private fun material(node: ConfigNode, key: String, requireBlock: Boolean): Material? {
        val raw = node.requireString(key) ?: return null
        // The result must be a block when requireBlock is set and an item otherwise, so an
        // item-only material is rejected for block particles.
        val material = Material.matchMaterial(raw)
        return when {
            material == null -> {
                node.error(key, "unknown material \"$raw\"")
                null
            }
            requireBlock && !material.isBlock -> {
                node.error(key, "${material.name} is not a block")
                null
            }
            !requireBlock && !material.isItem -> {
                node.error(key, "${material.name} is not an item")
                null
            }
            else -> material
        }
    }

    private fun createBlockData(node: ConfigNode, material: Material): BlockData? =
        runCatching { material.createBlockData() }.getOrElse {
            node.error("block", "cannot create block data for ${material.name}: ${it.message}")
            null
        }

    private fun parsePalette(node: ConfigNode): Palette? {
        val colors = node.colorList("colors")
        // At least one colour is required. cycle-ticks defaults to 80 within 1..72000, and curve
        // defaults to Sine.
        if (colors.isEmpty()) {
            node.error("colors", "a palette needs at least one colour")
            return null
        }
        return Palette(
            colors = colors,
            cycleTicks = node.int("cycle-ticks", 80, 1..72_000),
            easing = node.easing("curve", Easing.Sine),
        )
    }

    // ------------------------------------------------------------------------------------
    // Animation & emission
    // ------------------------------------------------------------------------------------

    private fun parseAnimation(node: ConfigNode?, type: CosmeticType?): Animation {
        if (node == null) {
            // With no animation section, wings follow body yaw and flap with DEFAULT_FLAP, trails
            // follow body yaw, and other types keep every STILL value. copy keeps the remaining
            // fields as they are in STILL.
            return if (type == CosmeticType.WINGS) {
                Animation.STILL.copy(followBodyYaw = true, flap = DEFAULT_FLAP)
            } else {
                Animation.STILL.copy(followBodyYaw = type == CosmeticType.TRAIL)
            }
        }

        // rotate fills Vec3 with pitch, yaw and roll in that order, each defaulting to 0.
        val rotate = node.node("rotate")?.let {
            Vec3(
                it.double("pitch", 0.0),
                it.double("yaw", 0.0),
                it.double("roll", 0.0),
            )
        } ?: Vec3.ZERO

        // Keyframes are sorted by at, so they may be written in any order; entries at 0.8 and then
        // 0.2 end up as 0.2, 0.8. at is limited to 0..1 and scale defaults to 1.
        val keyframes = node.nodeList("keyframes").map { frame ->
            Keyframe(
                at = frame.double("at", 0.0, 0.0..1.0),
                scale = frame.double("scale", 1.0, 0.0..32.0),
                easing = frame.easing("curve", Easing.Linear),
            )
        }.sortedBy { it.at }

        return Animation(
            rotate = rotate,
            followBodyYaw = node.bool("follow-body-yaw", type == CosmeticType.WINGS || type == CosmeticType.TRAIL),
            bob = node.node("bob")?.let(::parseOscillation),
            flap = node.node("flap")?.let {
                // A flap section overrides DEFAULT_FLAP field by field, so setting only angle
                // keeps the 40-tick period and Sine curve. Without a flap section, only wings
                // flap.
                Oscillation(
                    amplitude = it.double("angle", DEFAULT_FLAP.amplitude, 0.0..90.0),
                    periodTicks = it.int("period-ticks", DEFAULT_FLAP.periodTicks, 2..1200),
                    easing = it.easing("curve", DEFAULT_FLAP.easing),
                )
            } ?: if (type == CosmeticType.WINGS) DEFAULT_FLAP else null,
            scale = node.double("scale", 1.0, 0.01..16.0),
            keyframes = keyframes,
        )
    }

    /**
     * Unlike flap, the bob amplitude may be negative, within -16..16. It defaults to 0.1 over 40
     * ticks with Sine.
     */
    private fun parseOscillation(node: ConfigNode) = Oscillation(
        amplitude = node.double("amplitude", 0.1, -16.0..16.0),
        periodTicks = node.int("period-ticks", 40, 2..72_000),
        easing = node.easing("curve", Easing.Sine),
    )

    private fun parseEmit(node: ConfigNode?, type: CosmeticType?): Emit {
        // Trails and projectiles default to emitting every tick and other types every second tick,
        // whether or not an emit section exists.
        val interval = when (type) {
            CosmeticType.TRAIL, CosmeticType.PROJECTILE -> 1
            else -> 2
        }
        // With no emit section, each point gets one particle with no spread or speed, at most 64
        // points per frame. Emotes use progressive mode and every other type uses all.
        if (node == null) {
            return Emit(
                intervalTicks = interval,
                count = 1,
                spread = Vec3.ZERO,
                speed = 0.0,
                maxPoints = 64,
                mode = if (type == CosmeticType.EMOTE) EmitMode.Progressive else EmitMode.All,
                direction = null,
            )
        }

        // random and sweep read their settings from sub-sections of the same name, and use the
        // same defaults when those sub-sections are missing.
        val modeName = node.string("mode", if (type == CosmeticType.EMOTE) "progressive" else "all").lowercase()
        val mode = when (modeName) {
            "all" -> EmitMode.All
            "random" -> node.node("random").let { EmitMode.Random(it?.int("count", 6, 1..512) ?: 6) }
            "sweep" -> node.node("sweep").let {
                EmitMode.Sweep(
                    heads = it?.int("heads", 3, 1..64) ?: 3,
                    cyclesPerSecond = it?.double("cycles-per-second", 0.25, -20.0..20.0) ?: 0.25,
                    tail = it?.int("tail", 2, 0..64) ?: 2,
                )
            }
            "progressive" -> EmitMode.Progressive
            else -> {
                // An unknown mode is reported and parsing continues with All.
                node.error("mode", "unknown emit mode \"$modeName\" (expected one of: all, sweep, random, progressive)")
                EmitMode.All
            }
        }

        // count may be 0 and max-points-per-frame runs from 1 to 2000. direction stays null unless
        // the key is present, in which case Vec3.UP is its default.
        return Emit(
            intervalTicks = node.int("interval-ticks", interval, 1..200),
            count = node.int("count", 1, 0..50),
            spread = node.vec3("spread", Vec3.ZERO),
            speed = node.double("speed", 0.0, 0.0..10.0),
            maxPoints = node.int("max-points-per-frame", 64, 1..2000),
            mode = mode,
            direction = if (node.has("direction")) node.vec3("direction", Vec3.UP) else null,
        )
    }

    // ------------------------------------------------------------------------------------
    // Behavior
    // ------------------------------------------------------------------------------------

    private fun parseBehavior(type: CosmeticType, root: ConfigNode): Behavior {
        // Type-specific settings sit in a sub-section named after the type id. With no such
        // section, every setting takes the same default as an absent key would.
        val section = root.node(type.id)
        return when (type) {
            CosmeticType.TRAIL -> Behavior.Trail(
                minSpeed = section?.double("min-speed", 0.08, 0.0..10.0) ?: 0.08,
                mode = section?.choice("mode", TrailMode.BEHIND, TrailMode.entries.map { it.id }, TrailMode::byId)
                    ?: TrailMode.BEHIND,
                lingerTicks = section?.int("linger-ticks", 0, 0..200) ?: 0,
                dropIntervalTicks = section?.int("drop-interval-ticks", 6, 1..200) ?: 6,
            )
            CosmeticType.PROJECTILE -> {
                val targets = section?.stringList("applies-to") ?: emptyList()
                val types = when {
                    // An empty applies-to, or any entry equal to ALL ignoring case, gives an empty
                    // set. Otherwise each name is trimmed and matched to an EntityType ignoring
                    // case, and unknown names are reported and dropped.
                    targets.isEmpty() || targets.any { it.equals("ALL", true) } -> emptySet()
                    else -> targets.mapIndexedNotNull { index, raw ->
                        EntityType.entries.firstOrNull { it.name.equals(raw.trim(), true) } ?: run {
                            if (section != null) section.error("applies-to[$index]", "unknown entity type \"$raw\"")
                            null
                        }
                    }.toSet()
                }
                Behavior.Projectile(
                    appliesTo = types,
                    maxLifetimeTicks = section?.int("max-lifetime-ticks", 100, 1..1200) ?: 100,
                )
            }
            CosmeticType.AURA -> Behavior.Aura(section?.bool("idle-only", false) ?: false)
            CosmeticType.WINGS -> Behavior.Wings(
                scale = section?.double("scale", 1.0, 0.1..4.0) ?: 1.0,
                tilt = section?.double("tilt", 15.0, -60.0..60.0) ?: 15.0,
                height = section?.double("height", 1.35, 0.0..3.0) ?: 1.35,
                back = section?.double("back", 0.28, -1.0..2.0) ?: 0.28,
                sneakTuck = section?.bool("sneak-tuck", true) ?: true,
            )
            CosmeticType.EMOTE -> {
                // Unknown triggers are reported and dropped. If there is no section, no list, or
                // every entry was dropped, the set holds every EmoteTrigger value. For example, a
                // list whose only entry is unknown reports it and then uses all triggers.
                val triggers = section?.stringList("trigger")?.mapIndexedNotNull { index, raw ->
                    EmoteTrigger.byId(raw) ?: run {
                        section.error("trigger[$index]", "unknown trigger \"$raw\" (expected kill or command)")
                        null
                    }
                }?.toSet()?.ifEmpty { EmoteTrigger.entries.toSet() } ?: EmoteTrigger.entries.toSet()
                Behavior.Emote(
                    durationTicks = section?.int("duration-ticks", 40, 1..600) ?: 40,
                    triggers = triggers,
                    cooldownSeconds = section?.int("cooldown-seconds", 10, 0..86_400) ?: 10,
                )
            }
        }
    }

    // ------------------------------------------------------------------------------------
    // Presentation
    // ------------------------------------------------------------------------------------

    private fun parseIcon(node: ConfigNode?, type: CosmeticType?, root: ConfigNode): IconSpec {
        // Default icon material per type, with PAPER when the type did not parse.
        val defaultMaterial = when (type) {
            CosmeticType.TRAIL -> Material.PINK_PETALS
            CosmeticType.PROJECTILE -> Material.ARROW
            CosmeticType.AURA -> Material.SPORE_BLOSSOM
            CosmeticType.WINGS -> Material.FEATHER
            CosmeticType.EMOTE -> Material.FIREWORK_STAR
            null -> Material.PAPER
        }
        // With no icon section, icon may be a plain material name. A name that is unknown or not
        // an item is reported and replaced by the type's default.
        if (node == null) {
            val simple = root.string("icon")
            return IconSpec(
                simple?.let { Material.matchMaterial(it)?.takeIf(Material::isItem) }
                    ?: defaultMaterial.also { if (simple != null) root.error("icon", "unknown item \"$simple\"") },
                customModelData = null,
                glow = false,
            )
        }
        val rawMaterial = node.string("material")
        val material = rawMaterial?.let { Material.matchMaterial(it)?.takeIf(Material::isItem) }
            ?: defaultMaterial.also { if (rawMaterial != null) node.error("material", "unknown item \"$rawMaterial\"") }
        return IconSpec(
            material = material,
            customModelData = (if (node.has("custom-model-data")) node.int("custom-model-data", 0, 0..Int.MAX_VALUE) else null)?.takeIf { it > 0 },
            glow = node.bool("glow", false),
        )
    }

    /**
     * permission defaults to hanami.cosmetic. followed by the id value, both with and without an
     * unlock section. price stays null unless given, within 0..1e12.
     */
    private fun parseUnlock(node: ConfigNode?, id: CosmeticId) = UnlockSpec(
        permission = node?.string("permission", "hanami.cosmetic.${id.value}") ?: "hanami.cosmetic.${id.value}",
        price = node?.optionalDouble("price", 0.0..1e12),
        default = node?.bool("default", false) ?: false,
    )

    // ------------------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------------------

    /**
     * A layer section comes from the layer itself or, failing that, from the cosmetic
     * the layer belongs to.
     */
    private fun pickLayerSection(own: ConfigNode, inherited: ConfigNode?, key: String, required: Boolean): ConfigNode? {
        // The layer's own section wins over the inherited one. An error is reported only when both
        // lack the key and required is set, and it is reported against own.
        return own.node(key) ?: inherited?.node(key).also {
            if (it == null && required) own.error(key, "missing required section")
        }
    }

    companion object {
        /** Wing flap used for wings when no `flap:` is declared. */
        val DEFAULT_FLAP: Oscillation = Oscillation(amplitude = 20.0, periodTicks = 40, easing = Easing.Sine)

        fun particleByName(name: String): Particle? {
            // Matching ignores surrounding spaces, case and a minecraft: prefix, so "
            // minecraft:end_rod " finds END_ROD.
            val cleaned = name.trim().uppercase().removePrefix("MINECRAFT:")
            return Particle.entries.firstOrNull { it.name == cleaned }
        }
    }
}
