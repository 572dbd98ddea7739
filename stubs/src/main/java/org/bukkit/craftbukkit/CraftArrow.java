// Stand-in for the Minecraft server host (no real server here): a small server implementing the Bukkit API.
package org.bukkit.craftbukkit;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Vector;

/** An arrow that flies each tick with drag and gravity until it sticks in a block. */
public final class CraftArrow extends CraftEntity implements Arrow {
    private final Object shooter;
    private boolean inBlock;

    CraftArrow(CraftServer server, Object shooter, Location from, Vector velocity) {
        super(server, UUID.randomUUID(), "Arrow", EntityType.ARROW, from);
        this.shooter = shooter;
        this.velocity = velocity;
    }

    @Override public Object getShooter() { return shooter; }
    @Override public boolean isInBlock() { return inBlock; }
    @Override public boolean isOnGround() { return inBlock; }

    void tick() {
        if (inBlock) return;
        location.add(velocity.getX(), velocity.getY(), velocity.getZ());
        velocity = new Vector(velocity.getX() * 0.99, velocity.getY() * 0.99 - 0.05, velocity.getZ() * 0.99);
        // Only the block at the new position is tested, whereas the game traces the whole step, so
        // fast arrows can skip thin blocks.
        Material at = location.getBlock().getType();
        if (at != Material.AIR && at != Material.WATER) {
            inBlock = true;
            velocity = new Vector(0, 0, 0);
        }
    }
}
