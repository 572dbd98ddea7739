// Stand-in for the Minecraft server host (no real server here): a small server implementing the Bukkit API.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/** An entity in a stand-in world: position, velocity, metadata; living ones can die and be invisible. */
public class CraftEntity implements LivingEntity {
    private static final AtomicInteger IDS = new AtomicInteger();
    protected final CraftServer server;
    private final UUID uuid;
    private final int entityId = IDS.incrementAndGet();
    private final EntityType type;
    private final String name;
    protected Location location;
    protected Vector velocity = new Vector(0, 0, 0);
    protected boolean dead;
    public boolean invisible;
    public boolean gliding;
    public Player killer;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();

    CraftEntity(CraftServer server, UUID uuid, String name, EntityType type, Location location) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
        this.type = type;
        this.location = location.clone();
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public int getEntityId() { return entityId; }
    @Override public EntityType getType() { return type; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Vector getVelocity() { return new Vector(velocity.getX(), velocity.getY(), velocity.getZ()); }
    @Override public boolean isValid() { return !dead; }
    @Override public boolean isDead() { return dead; }
    @Override public boolean isOnGround() { return location.getY() <= CraftWorld.GROUND && !isInWater(); }
    @Override public boolean isInWater() { return location.getBlock().getType() == Material.WATER; }
    /**
     * Fixed heights here, 1.62 for players and 1.0 for everything else; the game uses each type's
     * own eye height, which is lower for a sneaking player.
     */
    @Override public Location getEyeLocation() { return getLocation().add(0, type == EntityType.PLAYER ? 1.62 : 1.0, 0); }
    @Override public boolean isGliding() { return gliding; }
    @Override public boolean isInvisible() { return invisible; }
    /**
     * Always false here, because no effects are kept; real entities answer from their active
     * effects.
     */
    @Override public boolean hasPotionEffect(PotionEffectType type) { return false; }
    @Override public Player getKiller() { return killer; }

    public void teleport(Location to) { location = to.clone(); }

    public void die(Player by) { killer = by; dead = true; }

    @Override public void sendMessage(String message) {}
    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    @Override public Server getServer() { return server; }
    @Override public String getName() { return name; }
    @Override public boolean isOp() { return false; }
    /**
     * Always false here; a real entity, not being op, is still granted nodes whose declared
     * default is true or not op.
     */
    @Override public boolean hasPermission(String node) { return false; }
    @Override public boolean isPermissionSet(String node) { return false; }

    @Override public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }
    @Override public List<MetadataValue> getMetadata(String key) { return new ArrayList<>(metadata.getOrDefault(key, List.of())); }
    @Override public void removeMetadata(String key, Plugin owner) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) values.removeIf(v -> v.getOwningPlugin() == owner);
    }

    @Override public String toString() { return getClass().getSimpleName() + "{" + name + "}"; }
}
