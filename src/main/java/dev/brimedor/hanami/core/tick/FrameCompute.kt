/*
 * Runs the registered modules over one tick snapshot and gathers their output into a Frame. Each
 * compute call creates a new Context, lets player cosmetics, projectiles and effects render into
 * it, and drops emissions left without commands. It then sets each remaining emission's viewers
 * before ParticleBudget.apply runs over them. Modules reach the frame only through the Context's
 * emission and spawn calls.
 */
package dev.brimedor.hanami.core.tick

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.core.effect.EffectKind
import dev.brimedor.hanami.core.effect.SpawnRequest
import dev.brimedor.hanami.core.render.Emission
import dev.brimedor.hanami.core.render.Frame
import dev.brimedor.hanami.core.render.LayerRenderer
import dev.brimedor.hanami.cosmetics.CosmeticModule
import dev.brimedor.hanami.cosmetics.RenderContext
import java.util.UUID
import java.util.concurrent.ThreadLocalRandom
import java.util.random.RandomGenerator

/**
 * Turns an immutable [TickSnapshot] into a [Frame] of emissions and spawn
 * requests.
 *
 * [compute] may run off the main thread, so it only touches snapshot data and
 * the registered modules.
 */
class FrameCompute(
    modules: Collection<CosmeticModule>,
    private val layers: LayerRenderer,
) {

    /**
     * If two modules share a type, associateBy keeps the last one.
     */
    private val byType: Map<CosmeticType, CosmeticModule> = modules.associateBy { it.type }

    fun compute(snapshot: TickSnapshot): Frame {
        val started = System.nanoTime()
        val ctx = Context(snapshot.tick, snapshot.step, layers)

        for (player in snapshot.players) {
            for (cosmetic in player.cosmetics) {
                // Cosmetics whose type has no module are skipped.
                val module = byType[cosmetic.definition.type] ?: continue
                module.renderOnPlayer(player, cosmetic, ctx)
            }
        }
        for (projectile in snapshot.projectiles) {
            // With no PROJECTILE module registered, projectiles produce nothing.
            byType[CosmeticType.PROJECTILE]?.renderOnProjectile(projectile, ctx)
        }
        for (effect in snapshot.effects) {
            // An effect kind whose mapped module is absent is skipped.
            val module = when (effect.kind) {
                EffectKind.EMOTE -> byType[CosmeticType.EMOTE]
                // Lingering effects are rendered by the trail module.
                EffectKind.LINGER -> byType[CosmeticType.TRAIL]
                EffectKind.ARC -> byType[CosmeticType.PROJECTILE]
            } ?: continue
            module.renderEffect(effect, ctx)
        }

        // Drop emissions that received no commands.
        val emissions = ctx.emissions.filter { it.commands.isNotEmpty() }

        // Viewers are filled in before budgeting, so ParticleBudget.apply receives emissions that
        // already carry their viewer lists.
        resolveViewers(emissions, snapshot)

        val budget = ParticleBudget.apply(
            emissions,
            snapshot.settings.perPlayerBudget,
            snapshot.settings.globalBudget,
            snapshot.tick,
        )

        return Frame(
            snapshot.tick,
            emissions,
            ctx.spawns,
            System.nanoTime() - started,
            budget.pointsBefore,
            budget.pointsAfter,
            budget.thinnedEmissions,
        )
    }

    /**
     * Resolves which player indices may see each emission.
     */
    private fun resolveViewers(emissions: List<Emission>, snapshot: TickSnapshot) {
        if (emissions.isEmpty()) return
        // Group players by world once.
        val byWorld = snapshot.players.groupBy { it.worldId }
        val range = snapshot.settings.viewDistance
        val rangeSq = range * range
        // A single scratch buffer sized for all players is reused across emissions; copyOf(n)
        // gives each emission its own array of exactly n indices.
        val buffer = IntArray(snapshot.players.size)

        for (e in emissions) {
            // With no players in an emission's world, its viewers are left unassigned.
            val candidates = byWorld[e.worldId] ?: continue
            var n = 0
            for (p in candidates) {
                val isOwner = p.uuid == e.ownerUuid
                // Private emissions reach only their recipient; others' emissions only players who show them.
                if (e.privateTo != null && p.uuid != e.privateTo) continue
                // Owners always pass this check, even with showOthers off.
                if (!isOwner && !p.showOthers) continue
                val dx = p.x - e.originX
                val dy = p.y - e.originY
                val dz = p.z - e.originZ
                // Squared distances avoid a square root. With viewDistance 32, rangeSq is 1024; a
                // player at dx 30, dy 0, dz 12 gives 1044 and is excluded.
                if (dx * dx + dy * dy + dz * dz > rangeSq) continue
                buffer[n++] = p.index
            }
            e.viewers = buffer.copyOf(n)
        }
    }

    private class Context(
        override val tick: Long,
        override val step: Int,
        override val layers: LayerRenderer,
    ) : RenderContext {
        val emissions = ArrayList<Emission>()
        val spawns = ArrayList<SpawnRequest>()

        // Per-thread random, so compute never shares a generator across threads.
        override val random: RandomGenerator = ThreadLocalRandom.current()

        override fun emission(
            ownerUuid: UUID,
            worldId: UUID,
            x: Double,
            y: Double,
            z: Double,
            privateTo: UUID?,
            attachedToOwner: Boolean,
        ): Emission {
            // Each emission is recorded as soon as it is created, even if it never gets commands;
            // compute filters those out afterwards.
            val e = Emission(ownerUuid, worldId, x, y, z, privateTo, attachedToOwner)
            emissions.add(e)
            return e
        }

        override fun spawn(request: SpawnRequest) {
            spawns.add(request)
        }
    }
}
