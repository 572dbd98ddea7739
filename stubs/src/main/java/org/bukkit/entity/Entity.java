// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender, Metadatable {
    UUID getUniqueId();
    int getEntityId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    Vector getVelocity();
    boolean isValid();
    boolean isDead();
    boolean isOnGround();
    boolean isInWater();
}
