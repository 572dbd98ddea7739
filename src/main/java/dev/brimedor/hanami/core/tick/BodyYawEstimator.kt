package dev.brimedor.hanami.core.tick

import java.util.HashMap
import java.util.UUID
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sign

/**
 * Estimates a player's body yaw server-side: the body turns slowly toward the
 * direction of travel and stays within bounds of the head.
 */
class BodyYawEstimator {

    private val bodies = HashMap<UUID, Float>()

    /** Updates and returns the body yaw for a player standing still or moving by (dx, dz). */
    fun update(uuid: UUID, headYaw: Float, dx: Double, dz: Double): Float {
        // A player seen for the first time starts with the body lined up with the head.
        var body = bodies[uuid] ?: headYaw

        // Turn toward the direction of travel only while actually moving.
        val movingSq = dx * dx + dz * dz
        if (movingSq > MOVING_SQ) {
            // Yaw 0 faces +z and grows toward -x. Moving dx=-1, dz=0 gives atan2(1, 0) = 90°.
            var moveYaw = Math.toDegrees(atan2(-dx, dz)).toFloat()
            // Walking backwards counts just as well as forwards.
            if (abs(wrap(moveYaw - headYaw)) > 95f) moveYaw += 180f
            // Eases 30% of the remaining gap per update. A 100° gap turns the body 30° now and 21°
            // on the next update.
            body += wrap(moveYaw - body) * TURN_RATE
        }

        // Turning the head pulls the body along only within its natural range.
        val offset = wrap(headYaw - body)
        if (abs(offset) > MAX_HEAD_OFFSET) {
            // Clamps to 50° either side of the head. Head 0 with body -80 gives offset 80, so the
            // body becomes -50.
            body = headYaw - sign(offset) * MAX_HEAD_OFFSET
        }
        body = wrap(body)

        bodies[uuid] = body
        return body
    }

    fun forget(uuid: UUID) {
        bodies.remove(uuid)
    }

    companion object {
        // 0.05 blocks/tick, the moving threshold.
        private const val MOVING_SQ = 0.0025
        private const val TURN_RATE = 0.3f
        private const val MAX_HEAD_OFFSET = 50f

        /** Wraps an angle into [-180, 180). */
        fun wrap(degrees: Float): Float {
            // Kotlin % keeps the sign of the dividend. -190 % 360 stays -190, and the check below
            // lifts it to 170.
            var d = degrees % 360f
            if (d >= 180f) d -= 360f
            if (d < -180f) d += 360f
            return d
        }
    }
}
