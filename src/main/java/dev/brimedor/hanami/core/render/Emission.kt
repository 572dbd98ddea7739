package dev.brimedor.hanami.core.render

import java.util.UUID

/**
 * A fully-computed hanami, ready to send: commands, where it goes, and who is allowed to see it.
 *
 * Viewer visibility and density are applied at emit time (player-specific).
 *
 * [viewers] is an index array into the tick's player list.
 */
class Emission(
    val ownerUuid: UUID,
    val worldId: UUID,
    val originX: Double,
    val originY: Double,
    val originZ: Double,
    /** Restrict to this viewer, or null for normal visibility. */
    val privateTo: UUID?,
    /** Check visibility against the owner's platform tracked set. */
    val attachedToOwner: Boolean,
) {
    /**
     * Presized for a few commands per hanami; more still fit.
     */
    val commands = ArrayList<DrawCommand>(4)
    /**
     * Starts as a shared empty array, so an emission whose viewers are never assigned reaches
     * nobody.
     */
    var viewers: IntArray = EMPTY_VIEWERS

    /** Total points across all commands. */
    val points: Int get() = commands.sumOf { it.points }

    private companion object {
        val EMPTY_VIEWERS = IntArray(0)
    }
}
