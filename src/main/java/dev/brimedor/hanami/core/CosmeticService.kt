/*
 * Coordinates a player's cosmetic equip, unequip, preview and emote-play requests. Each flow first
 * checks the loaded profile or the cosmetic's behavior, then fires a cancellable Bukkit event
 * through the plugin manager. Only if the event is not cancelled does it change the profile or
 * spawn an ActiveEffect through the effect manager. The registry and tick source are lambdas
 * called on each use. Emote command cooldowns live in an in-memory map keyed by player UUID, and
 * forget clears that entry along with any running preview.
 */
package dev.brimedor.hanami.core

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.api.event.CosmeticEquipEvent
import dev.brimedor.hanami.api.event.CosmeticPlayEvent
import dev.brimedor.hanami.api.event.CosmeticUnequipEvent
import dev.brimedor.hanami.api.event.PlayCause
import dev.brimedor.hanami.core.effect.ActiveEffect
import dev.brimedor.hanami.core.effect.EffectKind
import dev.brimedor.hanami.core.effect.EffectManager
import dev.brimedor.hanami.core.effect.PreviewService
import dev.brimedor.hanami.core.profile.ProfileService
import dev.brimedor.hanami.core.unlock.UnlockService
import dev.brimedor.hanami.cosmetics.Behavior
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import dev.brimedor.hanami.cosmetics.CosmeticRegistry
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.plugin.PluginManager
import java.util.UUID

/**
 * Facade over the equip / unequip / preview / play flows, so validation, events and effect spawning
 * happen in one place.
 */
class CosmeticService(
    private val profiles: ProfileService,
    private val unlocks: UnlockService,
    private val previews: PreviewService,
    private val effects: EffectManager,
    private val registry: () -> CosmeticRegistry,
    private val currentTick: () -> Long,
    private val events: PluginManager,
) {
    /**
     * Wall-clock millisecond timestamp at which each player may next play an emote by command;
     * entries remain until forget removes them.
     */
    private val emoteCooldowns = HashMap<UUID, Long>()

    /** Equips a cosmetic, replacing whatever of its type was equipped; [bypassLock] skips the unlock check. */
    fun equip(player: Player, cosmetic: CosmeticDefinition, bypassLock: Boolean = false): EquipResult {
        // A null profile means it is not loaded yet, so nothing is checked or changed until it is.
        val profile = profiles.get(player) ?: return EquipResult.ProfileLoading
        if (!bypassLock && !unlocks.isUnlocked(player, cosmetic, profile)) return EquipResult.Locked

        val previousId = profile.equippedId(cosmetic.type)
        // Re-equipping the same id returns early, so no event fires and any running preview keeps
        // going.
        if (previousId == cosmetic.id) return EquipResult.AlreadyEquipped

        // Null either when the slot was empty or when the stored id is no longer in the registry.
        val previous = previousId?.let { registry().get(it) }
        val event = CosmeticEquipEvent(player, cosmetic, previous)
        events.callEvent(event)
        if (event.isCancelled) return EquipResult.Cancelled

        profile.equip(cosmetic.type, cosmetic.id)
        previews.stop(player.uniqueId) // any preview gives way to the real equipped effect
        return EquipResult.Equipped(cosmetic)
    }

    /** Unequips whatever of [type] the player has equipped, if anything. */
    fun unequip(player: Player, type: CosmeticType): UnequipResult {
        val profile = profiles.get(player) ?: return UnequipResult.ProfileLoading
        val id = profile.equippedId(type) ?: return UnequipResult.NothingEquipped
        val current = registry().get(id)
        // An id missing from the registry fires no event and cannot be cancelled; the slot is
        // still cleared and Unequipped carries null.
        if (current != null) {
            val event = CosmeticUnequipEvent(player, current)
            events.callEvent(event)
            if (event.isCancelled) return UnequipResult.Cancelled
        }
        profile.unequip(type)
        return UnequipResult.Unequipped(current)
    }

    /** Shows a cosmetic to [player] for [seconds], without equipping it. */
    fun preview(player: Player, cosmetic: CosmeticDefinition, seconds: Int) {
        val tick = currentTick()
        // Seconds become server ticks at 20 per second, e.g. 5 seconds gives 100 ticks, used both
        // as the preview end offset and as the arc's lifetime.
        val duration = seconds * 20
        val loc = player.location
        when (cosmetic.behavior) {
            is Behavior.Trail, is Behavior.Aura, is Behavior.Wings ->
                previews.start(player.uniqueId, cosmetic, tick + duration)

            is Behavior.Projectile -> {
                previews.start(player.uniqueId, cosmetic, tick + duration)
                val eye = player.eyeLocation
                val dir = eye.direction.multiply(ARC_SPEED)
                effects.spawn(
                    ActiveEffect(
                        kind = EffectKind.ARC,
                        definition = cosmetic,
                        ownerUuid = player.uniqueId,
                        privateTo = player.uniqueId,
                        worldId = player.world.uid,
                        x = eye.x, y = eye.y - 0.1, z = eye.z,
                        yaw = loc.yaw,
                        startTick = tick, durationTicks = duration,
                        // Launch forward and a touch upward.
                        vx = dir.x, vy = dir.y + ARC_LIFT, vz = dir.z,
                    ),
                )
            }

            is Behavior.Emote -> {
                // Flattens the look direction to the horizontal plane so the emote stands
                // PREVIEW_DISTANCE blocks straight ahead of the player.
                val front = loc.clone().add(loc.direction.setY(0).normalize().multiply(PREVIEW_DISTANCE))
                // Goes through play with the PREVIEW cause, so the play event fires but the
                // command cooldown is neither checked nor set, and only this player sees it.
                play(player, cosmetic, front, PlayCause.PREVIEW, privateTo = player.uniqueId)
            }
        }
    }

    /** Plays an emote at [location]. Commands are rate-limited by the emote's cooldown; other causes are not. */
    fun play(
        player: Player,
        cosmetic: CosmeticDefinition,
        location: Location,
        cause: PlayCause,
        privateTo: UUID? = null,
    ): PlayResult {
        // Non-emote cosmetics are reported as Cancelled without firing any event.
        val emote = cosmetic.behavior as? Behavior.Emote ?: return PlayResult.Cancelled

        if (cause == PlayCause.COMMAND) {
            val readyAt = emoteCooldowns[player.uniqueId] ?: 0L
            val now = System.currentTimeMillis()
            // Remaining time rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 =
            // 2.
            if (now < readyAt) return PlayResult.OnCooldown(((readyAt - now) + 999) / 1000)
        }

        // The location is cloned so listeners can change it; the spawn below reads event.location,
        // not the argument.
        val event = CosmeticPlayEvent(player, cosmetic, location.clone(), cause)
        events.callEvent(event)
        if (event.isCancelled) return PlayResult.Cancelled

        if (cause == PlayCause.COMMAND) {
            // The cooldown starts only after the event passed, so a cancelled play does not use it
            // up.
            emoteCooldowns[player.uniqueId] = System.currentTimeMillis() + emote.cooldownSeconds * 1000L
        }

        val at = event.location
        // Falls back to the player's world when the possibly listener-changed location has none.
        val world = at.world ?: player.world
        // Face the player (model yaw = player yaw + 180).
        val yaw = player.location.yaw + 180f
        effects.spawn(
            ActiveEffect(
                kind = EffectKind.EMOTE,
                definition = cosmetic,
                ownerUuid = player.uniqueId,
                privateTo = privateTo,
                worldId = world.uid,
                x = at.x, y = at.y, z = at.z,
                yaw = yaw,
                startTick = currentTick(),
                durationTicks = emote.durationTicks,
            ),
        )
        return PlayResult.Played
    }

    /** Drops per-player transient state. */
    fun forget(uuid: UUID) {
        emoteCooldowns.remove(uuid)
        previews.stop(uuid)
    }

    private companion object {
        const val PREVIEW_DISTANCE = 3.5
        const val ARC_SPEED = 1.6
        const val ARC_LIFT = 0.15 // slight upward lift on the preview arc
    }
}
