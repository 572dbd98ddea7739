/*
 * Builds a six-row chest menu that edits a cosmetic draft held by the admin service and redraws
 * itself after every change. render paints filler into every slot, then each row method overwrites
 * its own nine-slot band with controls. The controls read from and write to the same draft object.
 * The widget helpers (number, choice, colour) attach click handlers that mutate the draft and then
 * call refresh. Prompts work differently: they close over the draft, store typed input after
 * checking it, and always end by reopening a new creator through the admin service. Validation
 * runs on each render and drives both the status icon and the glow on the save button.
 */
package dev.brimedor.hanami.admin.menu

import dev.brimedor.hanami.admin.AdminService
import dev.brimedor.hanami.admin.creator.CosmeticDraft
import dev.brimedor.hanami.admin.creator.EmitStyle
import dev.brimedor.hanami.admin.creator.EmoteTriggers
import dev.brimedor.hanami.admin.creator.ParticleStyle
import dev.brimedor.hanami.admin.creator.ShapeParam
import dev.brimedor.hanami.admin.creator.ShapePreset
import dev.brimedor.hanami.admin.creator.UnlockStyle
import dev.brimedor.hanami.api.cosmetic.CosmeticId
import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.config.CosmeticParser
import dev.brimedor.hanami.config.ValidationResult
import dev.brimedor.hanami.core.HanamiCore
import dev.brimedor.hanami.core.Messenger
import dev.brimedor.hanami.core.render.parseHexColor
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import dev.brimedor.hanami.cosmetics.TrailMode
import dev.brimedor.hanami.menu.Menu
import java.util.Locale
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.inventory.ItemStack

/**
 * The cosmetic creator: a form over a [CosmeticDraft] with a preview.
 *
 * The draft lives in [AdminService], so it is kept when the menu closes; the prompts reopen a
 * fresh creator for it with [reopen].
 *
 * Every option shows what it currently is in its own lore. Left/right-click cycles choices and
 * steps numbers; shift-click takes the bigger step or asks for the value to be typed in.
 */
class CreatorMenu(viewer: Player, private val admin: AdminService, private val draft: CosmeticDraft) : Menu(viewer) {

    /**
     * Read through admin on every access rather than cached, so the menu always uses whatever core
     * the service currently holds.
     */
    private val core: HanamiCore get() = admin.core
    private val messenger: Messenger get() = core.messenger

    /**
     * Six rows of nine slots. Each row method below owns one band: 0-8, 9-17 and so on up to
     * 45-53.
     */
    override val size: Int = 54

    /**
     * The draft id is appended into a MiniMessage title string, so the title changes after the id
     * is edited and the menu is reopened.
     */
    override fun title(): String = admin.title(buildString {
        append("<#b8485f>花</#b8485f> ")
        append("<#3d3437>Creator <#8a7a7f>· ")
        append(draft.id)
    })

    override fun render() {
        val filler = admin.filler
        // Filling every slot first means any control a row skips for the current type, shape or
        // style shows as filler instead of a stale item.
        for (slot in 0 until size) set(slot, filler)

        identityRow()     // 0-8
        shapeRow()        // 9-17
        particleRow()     // 18-26
        motionRow()       // 27-35
        behaviourRow()    // 36-44
        bottomRow()       // 45-53
    }

    // region row 0: identity

    private fun identityRow() {
        // The choice list is built from the same typeName mapping as the current value, so the
        // highlighted entry in options matches by string.
        choice(0, Material.COMPARATOR, "Type", admin.typeName(draft.type),
            CosmeticType.entries.map(admin::typeName),
            note = "Changing type resets the shape and motion") {
            // it is the click direction from choice, so left-click moves forward through
            // CosmeticType entries and right-click moves back, wrapping at the ends.
            draft.type = cycle(CosmeticType.entries, draft.type, it)
        }

        set(1, admin.item(Material.NAME_TAG, "<#f3d1d9>Id", listOf(
            value(draft.id),
            "",
            hint("Click to type a new id"),
        ))) { askId() }

        set(2, admin.item(Material.OAK_SIGN, "<#f3d1d9>Display name", buildList {
            add("<reset>" + draft.displayName)
            // Adds the grey automatic marker only while no explicit name is set. Otherwise it adds
            // an empty string, so the lore keeps the same number of lines either way.
            add(if (draft.name == null) "<#6b5b60>(automatic, from the id and colours)" else "")
            add("")
            add(hint("Left-click to type it (MiniMessage works)"))
            add(hint("Right-click to go back to automatic"))
        })) { click -> if (click.isRightClick) { draft.name = null; refresh() } else askName() }

        set(3, admin.item(Material.PAPER, "<#f3d1d9>Description", listOf(
            draft.lore?.let { "<reset>$it" } ?: "<#6b5b60>(none)",
            "",
            hint("Left-click to type one line"),
            hint("Right-click to clear"),
        ))) { click -> if (click.isRightClick) { draft.lore = null; refresh() } else askLore() }

        // The menu icon: the item held in the main hand, or the shape's own icon.
        val icon = draft.iconMaterial
        set(4, admin.item(icon, "<#f3d1d9>Menu icon", listOf(
            value(icon.name.lowercase()),
            "",
            hint("Left-click to use the item in your hand"),
            hint("Right-click to use the shape's icon"),
        ))) { click ->
            if (click.isRightClick) {
                // Clearing the icon falls back to the shape's own icon.
                draft.icon = null
            } else {
                // Air and non-item materials are ignored and the icon is left unchanged, but the
                // refresh below still runs.
                viewer.inventory.itemInMainHand.type.takeIf { !it.isAir && it.isItem }?.let { draft.icon = it }
            }
            // Runs for both branches so the slot redraws with the new icon material and name.
            refresh()
        }

        // Lore depends on the unlock style: a permission node built from the draft id, or the
        // price plus a warning when the core has no economy.
        val unlockLore = buildList {
            add(value(draft.unlock.label))
            when (draft.unlock) {
                UnlockStyle.FREE -> add("<#6b5b60>Everyone can wear it")
                UnlockStyle.PERMISSION -> add("<#6b5b60>Needs hanami.cosmetic.${draft.id}")
                UnlockStyle.PRICE -> {
                    add("<#9c8a8f>Price: <#ffd27f>${fmt(draft.price)}")
                    if (core.economy == null) add("<#d98c8c>No Vault economy installed!")
                }
            }
            add("")
            add(hint("Left/right-click to change"))
            // The shift hint appears only for PRICE, matching the click handler, which only opens
            // the price prompt when shift is held and the style is PRICE.
            if (draft.unlock == UnlockStyle.PRICE) add(hint("Shift-click to type the price"))
        }
        set(5, admin.item(Material.GOLD_INGOT, "<#f3d1d9>How players unlock it", unlockLore)) { click ->
            if (click.isShiftClick && draft.unlock == UnlockStyle.PRICE) askPrice()
            else { draft.unlock = cycle(UnlockStyle.entries, draft.unlock, direction(click)); refresh() }
        }

        set(8, admin.item(Material.KNOWLEDGE_BOOK, "<#f3d1d9>How this works", listOf(
            "<#9c8a8f>Numbers: <#f3d1d9>left<#9c8a8f>/<#f3d1d9>right-click<#9c8a8f> = up/down,",
            "<#9c8a8f>hold <#f3d1d9>shift<#9c8a8f> for bigger steps.",
            "<#9c8a8f>Choices: left/right-click to cycle.",
            "",
            "<#9c8a8f>Preview to try it, then save. It's",
            "<#9c8a8f>added to the end of cosmetics.yml,",
            "<#9c8a8f>where you can fine-tune it later.",
            "",
            "<#6b5b60>Your draft is kept if you close this.",
        )))
    }

    // endregion

    // region row 1: shape

    private fun shapeRow() {
        // Only shapes offered for the current type are cycled. If the draft's shape is not in that
        // list, cycle returns the first one.
        val shapes = ShapePreset.forType(draft.type)
        set(9, admin.item(draft.shape.icon, "<#f3d1d9>Shape", buildList {
            add(value(draft.shape.label))
            add("<#6b5b60>${draft.shape.description}")
            add("")
            addAll(options(shapes.map { it.label }, draft.shape.label))
            add(hint("Left/right-click to change"))
        })) { click -> draft.shape = cycle(shapes, draft.shape, direction(click)); refresh() }

        // Each numeric control is drawn only when the current shape lists that parameter, so the
        // filler from render shows in the unused slots.
        val params = draft.shape.params
        // Step 0.1 with the default big step of 0.5, clamped to 0.1..8.0. For example,
        // shift-left-click at 7.8 gives 8.3, which is clamped to 8.0.
        if (ShapeParam.SIZE in params) number(10, Material.SLIME_BALL, "Size",
            "${fmt(draft.size)} blocks", note = "radius / letter height") { d, big -> draft.size = step(draft.size, d, big, 0.1, 0.1..8.0) }
        // Steps on a Double copy and converts back to Int: step 2, big step 10, range 4..240. For
        // example, 235 plus 10 is clamped to 240.
        if (ShapeParam.POINTS in params) number(11, Material.GLOWSTONE_DUST, "Points",
            draft.points.toString(), note = "more points = smoother, but costlier") { d, big -> draft.points = step(draft.points.toDouble(), d, big, 2.0, 4.0..240.0, 10.0).toInt() }
        // Step 0.25, big step 1.25, range 0 to 6 blocks.
        if (ShapeParam.HEIGHT in params) number(12, Material.SCAFFOLDING, "Height",
            "${fmt(draft.height)} blocks") { d, big -> draft.height = step(draft.height, d, big, 0.25, 0.0..6.0) }
        if (ShapeParam.TURNS in params) number(13, Material.TWISTING_VINES, "Turns",
            fmt(draft.turns)) { d, big -> draft.turns = step(draft.turns, d, big, 0.5, 0.5..10.0) }
        // The big step is 1.0, the same as the normal step, so shift-click moves strands by one as
        // well.
        if (ShapeParam.STRANDS in params) number(14, Material.STRING, "Strands",
            draft.strands.toString()) { d, big -> draft.strands = step(draft.strands.toDouble(), d, big, 1.0, 1.0..8.0, 1.0).toInt() }
        if (ShapeParam.TEXT in params) set(15, admin.item(Material.WRITABLE_BOOK, "<#f3d1d9>Text", listOf(
            value(draft.text),
            "<#6b5b60>Kanji need a CJK font on the server",
            "",
            hint("Click to type the text"),
        ))) { askText() }

        label(17, Material.PINK_STAINED_GLASS_PANE, "Shape", "Where the particles are")
    }

    // endregion

    // region row 2: particle

    private fun particleRow() {
        // The icon follows the current particle style, so the item itself changes as the style
        // cycles.
        choice(18, draft.particleStyle.icon, "Particle style", draft.particleStyle.label,
            ParticleStyle.entries.map { it.label }) {
            draft.particleStyle = cycle(ParticleStyle.entries, draft.particleStyle, it)
        }

        // The controls depend on the style. Slot 20 is used only by GRADIENT, and slot 21
        // (particle size) is shared by DUST and GRADIENT.
        when (draft.particleStyle) {
            ParticleStyle.DUST -> {
                colour(19, "Colour", draft.color1) { draft.color1 = it }
                number(21, Material.SUGAR, "Particle size",
                    fmt(draft.particleSize)) { d, big -> draft.particleSize = step(draft.particleSize, d, big, 0.1, 0.2..3.0) }
            }
            ParticleStyle.GRADIENT -> {
                colour(19, "From colour", draft.color1) { draft.color1 = it }
                colour(20, "To colour", draft.color2) { draft.color2 = it }
                number(21, Material.SUGAR, "Particle size",
                    fmt(draft.particleSize)) { d, big -> draft.particleSize = step(draft.particleSize, d, big, 0.1, 0.2..3.0) }
            }
            // Cycling uses only the preset names that particleByName resolves. Shift-click accepts
            // any name through the prompt.
            ParticleStyle.PARTICLE -> {
                // Only the particles this server version knows.
                val available = CosmeticDraft.PARTICLES.filter { CosmeticParser.particleByName(it) != null }
                set(19, admin.item(Material.BLAZE_POWDER, "<#f3d1d9>Particle", buildList {
                    add(value(draft.particle.lowercase()))
                    if (!draft.particleExists()) add("<#d98c8c>Not available on this server version")
                    add("")
                    add(hint("Left/right-click to cycle"))
                    add(hint("Shift-click to type any particle name"))
                })) { click ->
                    if (click.isShiftClick) askParticle()
                    else {
                        // The draft stores particle names uppercase. A name that is not in the
                        // available list, such as one typed through the prompt, makes the next
                        // click jump to index 0 whatever the direction.
                        val index = available.indexOf(draft.particle.uppercase())
                        // mod keeps the index non-negative. With index 0 and a right-click, -1 mod
                        // n wraps to the last entry.
                        val next = if (index < 0) 0 else (index + direction(click)).mod(available.size)
                        draft.particle = available[next]
                        refresh()
                    }
                }
            }
        }

        label(26, Material.MAGENTA_STAINED_GLASS_PANE, "Particle", "What each point looks like")
    }

    // endregion

    // region row 3: motion

    private fun motionRow() {
        // Step 10, big step 45, range -360 to 360 degrees per second. Negative values are allowed
        // here, unlike the other motion controls.
        number(27, Material.COMPASS, "Spin", "${fmt(draft.spin)}°/s",
            note = "negative = the other way") { d, big -> draft.spin = step(draft.spin, d, big, 10.0, -360.0..360.0, 45.0) }
        number(28, Material.FEATHER, "Bob", "${fmt(draft.bob)} blocks",
            note = "gentle up-and-down float") { d, big -> draft.bob = step(draft.bob, d, big, 0.05, 0.0..1.0, 0.25) }
        number(29, Material.LADDER, "Height offset", "${fmt(draft.offsetY)} blocks",
            note = "raise or lower the whole shape") { d, big -> draft.offsetY = step(draft.offsetY, d, big, 0.1, -1.0..3.0, 0.5) }

        set(30, admin.item(Material.FIREWORK_ROCKET, "<#f3d1d9>Draw style", listOf(
            value(draft.emit.label),
            "<#6b5b60>${draft.emit.description}",
            "",
            *options(EmitStyle.entries.map { it.label }, draft.emit.label).toTypedArray(),
            hint("Left/right-click to change"),
        ))) { click -> draft.emit = cycle(EmitStyle.entries, draft.emit, direction(click)); refresh() }

        // Ticks between draws, from 1 to 20, with a big step of 5.
        number(31, Material.REPEATER, "Draw every", "${draft.interval} tick(s)",
            note = "higher = lighter on the server") { d, big -> draft.interval = step(draft.interval.toDouble(), d, big, 1.0, 1.0..20.0, 5.0).toInt() }

        // Flap controls exist only for wings. For other types, slots 32 and 33 keep the filler.
        if (draft.type == CosmeticType.WINGS) {
            number(32, Material.PHANTOM_MEMBRANE, "Flap angle", "${fmt(draft.flapAngle)}°") { d, big -> draft.flapAngle = step(draft.flapAngle, d, big, 2.0, 0.0..60.0, 10.0) }
            number(33, Material.CLOCK, "Flap time", "${draft.flapPeriod} ticks",
                note = "time for one full beat") { d, big -> draft.flapPeriod = step(draft.flapPeriod.toDouble(), d, big, 4.0, 8.0..120.0, 20.0).toInt() }
        }

        label(35, Material.PURPLE_STAINED_GLASS_PANE, "Motion", "How it moves and how often it draws")
    }

    // endregion

    // region row 4: type-specific behaviour

    private fun behaviourRow() {
        // Every type uses slot 36. Emotes also use 37 and 38, and projectiles get an information
        // item with no click handler.
        when (draft.type) {
            CosmeticType.TRAIL -> {
                val modes = TrailMode.entries.map { it.id }
                choice(36, Material.LEATHER_BOOTS, "Trail position", draft.trailMode, modes,
                    note = "water-surface only shows while swimming") {
                    draft.trailMode = cycle(modes, draft.trailMode, it)
                }
            }
            CosmeticType.AURA -> {
                set(36, admin.item(Material.LEVER, "<#f3d1d9>Only while standing still", listOf(
                    value(if (draft.idleOnly) "Yes" else "No"),
                    "",
                    hint("Click to toggle"),
                ))) { draft.idleOnly = !draft.idleOnly; refresh() }
            }
            CosmeticType.WINGS -> {
                number(36, Material.ELYTRA, "Wing size", "×${fmt(draft.wingScale)}") { d, big -> draft.wingScale = step(draft.wingScale, d, big, 0.1, 0.3..3.0) }
            }
            CosmeticType.PROJECTILE -> {
                set(36, admin.item(Material.BOW, "<#f3d1d9>Projectile trail", listOf(
                    "<#9c8a8f>Follows arrows and tridents",
                    "<#9c8a8f>the wearer shoots.",
                )))
            }
            CosmeticType.EMOTE -> {
                // Shows ticks and seconds together. For example, 60 ticks gives fmt(3.0), which is
                // "3", so the lore reads "60 ticks (3s)".
                number(36, Material.CLOCK, "Duration", "${draft.emoteDuration} ticks (${fmt(draft.emoteDuration / 20.0)}s)")
                { d, big -> draft.emoteDuration = step(draft.emoteDuration.toDouble(), d, big, 10.0, 20.0..300.0, 50.0).toInt() }
                number(37, Material.HOPPER, "Cooldown", "${draft.emoteCooldown}s")
                { d, big -> draft.emoteCooldown = step(draft.emoteCooldown.toDouble(), d, big, 5.0, 0.0..600.0, 30.0).toInt() }
                choice(38, Material.IRON_SWORD, "Plays on", draft.emoteTriggers.label,
                    EmoteTriggers.entries.map { it.label }) {
                    draft.emoteTriggers = cycle(EmoteTriggers.entries, draft.emoteTriggers, it)
                }
            }
        }
        // The label text includes the type name, so it changes whenever the type changes.
        label(44, Material.BLUE_STAINED_GLASS_PANE, "Behaviour", "Settings for ${admin.typeName(draft.type)}")
    }

    // endregion

    // region bottom bar

    private fun bottomRow() {
        set(45, admin.item(Material.ARROW, "<#f3d1d9>Back", listOf("<#6b5b60>Your draft is kept"))) { admin.openAdmin(viewer) }

        // Validated once per render. The same result feeds the status icon in slot 49 and whether
        // the save button glows.
        val check = admin.validate(draft)
        set(47, admin.item(Material.ENDER_EYE, "<#f3d1d9>Preview", listOf(
            "<#9c8a8f>Shows it on you (only you see it)",
            "<#9c8a8f>— press F5 to look. The creator",
            "<#9c8a8f>reopens when the preview ends.",
        ))) { admin.preview(viewer, draft) }

        set(49, status(check))
        set(51, admin.item(Material.LIME_DYE, "<#a8e6a1>Save cosmetic", listOf(
            "<#9c8a8f>Adds <#f3d1d9>${draft.id}<#9c8a8f> to cosmetics.yml",
            "<#9c8a8f>and reloads, so it's live at once.",
        ), glow = check is ValidationResult.Valid)) { admin.save(viewer, draft) }
        set(53, admin.item(Material.BARRIER, "<#d98c8c>Discard draft", listOf("<#9c8a8f>Shift-click to throw it away"))) { click ->
            if (click.isShiftClick) { admin.discard(viewer); admin.openAdmin(viewer) }
        }
    }

    /**
     * Valid shows the layer count and at most three warnings. Invalid counts only entries flagged
     * isError and lists at most five of them. Each path drops everything up to its first dot, so
     * "x.size" is shown as "size".
     */
    private fun status(result: ValidationResult<CosmeticDefinition>): ItemStack = when (result) {
        is ValidationResult.Valid -> admin.item(Material.EMERALD, "<#a8e6a1>✔ Ready to save", buildList {
            add("<#9c8a8f>${result.value.layers.size} layer · ${draft.shape.label.lowercase()} · ${draft.particleStyle.label.lowercase()}")
            result.warnings.take(3).forEach { add("<#ffd27f>⚠ ${it.message}") }
        })
        is ValidationResult.Invalid -> admin.item(Material.REDSTONE_BLOCK,
            "<#d98c8c>✘ ${result.errors.count { it.isError }} problem(s)",
            result.errors.filter { it.isError }.take(5).map { "<#d98c8c>${it.path.substringAfter('.')}: <#9c8a8f>${it.message}" })
    }

    /** Opens a fresh creator for the same draft. */
    private fun reopen() = admin.openCreator(viewer)

    // endregion

    // region prompts

    private fun askId() = admin.prompts.ask(viewer, "admin.ask-id", onCancel = this::reopen) {
        // The id is lowercased before both the parse check and the taken check, and it is stored
        // lowercased.
        val id = it.lowercase()
        when {
            // A rejected id sends a message with the raw input and leaves draft.id unchanged.
            CosmeticId.parse(id) == null -> messenger.send(viewer, "admin.invalid-id", Messenger.tag("input", it))
            admin.isTaken(id) -> messenger.send(viewer, "admin.id-taken", Messenger.tag("input", id))
            else -> draft.id = id
        }
        // Reopens after success and after errors alike, so the admin returns to the creator either
        // way.
        reopen()
    }

    private fun askName() = admin.prompts.ask(viewer, "admin.ask-name", onCancel = this::reopen) {
        // Stored exactly as typed. The menu shows it after a reset tag, so MiniMessage in the name
        // is rendered.
        draft.name = it
        reopen()
    }

    private fun askLore() = admin.prompts.ask(viewer, "admin.ask-lore", onCancel = this::reopen) {
        // Input starting with "<" is kept as written. Any other text gets the grey colour tag
        // added in front.
        draft.lore = if (it.startsWith("<")) it else "<#9c8a8f>$it"
        reopen()
    }

    private fun askText() = admin.prompts.ask(viewer, "admin.ask-text", onCancel = this::reopen) {
        // Cut to MAX_TEXT characters (12), so longer input is shortened without any message.
        draft.text = it.take(MAX_TEXT)
        reopen()
    }

    private fun askPrice() = admin.prompts.ask(viewer, "admin.ask-price", onCancel = this::reopen) {
        // Commas are stripped first, so "1,500" becomes 1500.0. NaN, infinities and negative
        // values give null and are rejected.
        val price = it.replace(",", "").toDoubleOrNull()?.takeIf(Double::isFinite)?.takeIf { p -> p >= 0 }
        if (price == null) messenger.send(viewer, "admin.invalid-number", Messenger.tag("input", it))
        else draft.price = price
        reopen()
    }

    private fun askParticle() = admin.prompts.ask(viewer, "admin.ask-particle", onCancel = this::reopen) {
        // Matching ignores case and surrounding spaces, and a namespaced "minecraft:flame" becomes
        // "FLAME".
        val name = it.trim().uppercase().removePrefix("MINECRAFT:")
        val particle = CosmeticParser.particleByName(name)
        when {
            particle == null -> messenger.send(viewer, "admin.invalid-particle", Messenger.tag("input", it))
            // Only particles whose data type is Void are accepted. Any particle that needs extra
            // data is refused with its own message.
            particle.dataType != Void::class.java ->
                messenger.send(viewer, "admin.particle-needs-data", Messenger.tag("input", particle.name))
            else -> draft.particle = particle.name
        }
        reopen()
    }

    private fun askColour(apply: (String) -> Unit) = admin.prompts.ask(viewer, "admin.ask-color", onCancel = this::reopen) {
        // Input is normalised to a lowercase value with a leading "#" before checking, so "FFAA00"
        // is stored as "#ffaa00".
        val hex = (if (it.startsWith("#")) it else "#$it").lowercase()
        if (parseHexColor(hex) == null) messenger.send(viewer, "admin.invalid-color", Messenger.tag("input", it))
        else apply(hex)
        reopen()
    }

    // endregion

    // region widgets

    /**
     * A numeric control. Left/right-click steps it up/down; shift-click takes a bigger step.
     */
    private fun number(slot: Int, icon: Material, name: String, value: String,
                       note: String? = null, onStep: (direction: Int, big: Boolean) -> Unit) {
        set(slot, admin.item(icon, "<#f3d1d9>$name", buildList {
            // Every numeric control shares this lore layout: current value, an optional note, a
            // blank line, then the two hints.
            add(value(value))
            note?.let { add("<#6b5b60>$it") }
            add("")
            add(hint("Left / right-click: up / down"))
            add(hint("Shift-click: bigger steps"))
        })) { click -> onStep(direction(click), click.isShiftClick); refresh() }
    }

    /** A choice: the current selection, and what else is on offer right there in its lore. */
    private fun choice(slot: Int, icon: Material, name: String, current: String,
                       all: List<String>, note: String? = null, onCycle: (direction: Int) -> Unit) {
        set(slot, admin.item(icon, "<#f3d1d9>$name", buildList {
            // current must equal one of the strings in all for options to highlight it.
            add(value(current))
            note?.let { add("<#6b5b60>$it") }
            add("")
            addAll(options(all, current))
            add(hint("Left/right-click to change"))
        })) { click -> onCycle(direction(click)); refresh() }
    }

    /** A colour control, tinted with the current colour. Left/right-click cycles presets; shift-click types a hex colour. */
    private fun colour(slot: Int, name: String, current: String, apply: (String) -> Unit) {
        set(slot, admin.item(Material.LEATHER_HORSE_ARMOR, "<#f3d1d9>$name", listOf(
            value(current),
            "<$current>■■■■■■",
            "",
            hint("Left/right-click: preset colours"),
            hint("Shift-click: type a hex colour"),
        ), tint = parseHexColor(current))) { click ->
            if (click.isShiftClick) askColour(apply)
            else { apply(cycle(CosmeticDraft.COLORS, current.lowercase(), direction(click))); refresh() }
        }
    }

    /** A non-interactive heading label dividing the rows. */
    private fun label(slot: Int, icon: Material, name: String, note: String) =
        set(slot, admin.item(icon, "<#ffd1dc>$name", listOf("<#6b5b60>$note")))

    /** Every available choice, with the current one highlighted. */
    private fun options(all: List<String>, current: String) = all.map {
        // The current entry is marked with a chevron and the others are indented to line up. The
        // appended empty string leaves a blank line before the hint.
        if (it == current) "<#ffd1dc>› $it" else "<#6b5b60>  $it"
    } + ""

    /**
     * Escaping "<" stops MiniMessage from treating user-typed values, such as ids or names, as
     * tags inside the lore.
     */
    private fun value(text: String) = "<#9c8a8f>Now: <#ffd1dc>${text.replace("<", "\\<")}"
    private fun hint(text: String) = "<#6b5b60>$text"

    // endregion

    private companion object {
        /** Longest text accepted for a text shape. */
        const val MAX_TEXT = 12

        /**
         * Any right-click, including shift-right, gives -1. Every other click type gives +1.
         */
        fun direction(click: ClickType) = if (click.isRightClick) -1 else 1

        /**
         * A current value that is missing from the list gives the first element whatever the
         * direction. Otherwise mod wraps both ends, so stepping back from index 0 lands on the
         * last element.
         */
        fun <T> cycle(all: List<T>, current: T, dir: Int): T {
            val index = all.indexOf(current)
            return if (index < 0) all.first() else all[(index + dir).mod(all.size)]
        }

        /**
         * The offset is added, the sum is clamped to the range, and then the result is passed
         * through CosmeticDraft.r. When no bigUnit is given it is five times unit.
         */
        fun step(value: Double, dir: Int, big: Boolean, unit: Double,
                 range: ClosedFloatingPointRange<Double>, bigUnit: Double = unit * 5) =
            CosmeticDraft.r((value + dir * (if (big) bigUnit else unit)).coerceIn(range))

        /**
         * Whole numbers print without decimals, so 3.0 gives "3". Other values use two decimals
         * with a dot under Locale.ROOT, with trailing zeros and any dangling dot removed: 0.50
         * becomes "0.5", and 2.999 rounds to "3.00", which becomes "3".
         */
        fun fmt(value: Double) = when {
            value % 1.0 == 0.0 -> value.toLong().toString()
            else -> "%.2f".format(Locale.ROOT, value).trimEnd('0').trimEnd('.')
        }
    }
}
