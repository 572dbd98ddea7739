// Stand-in for the Minecraft server host (no real server here): a small server implementing the Bukkit API.
package org.bukkit.craftbukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/** A flat world: stone below y 64, air above, with the blocks set by host lines. */
public final class CraftWorld implements World {
    public static final int GROUND = 64;
    private final String name;
    private final UUID uid;
    private final Map<String, Material> blocks = new HashMap<>();

    CraftWorld(String name) { this.name = name; this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes()); }

    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    @Override public Block getBlockAt(int x, int y, int z) { return new CraftBlock(this, x, y, z); }

    Material typeAt(int x, int y, int z) {
        Material set = blocks.get(x + "," + y + "," + z);
        return set != null ? set : y < GROUND ? Material.STONE : Material.AIR;
    }

    void setType(int x, int y, int z, Material type) { blocks.put(x + "," + y + "," + z, type); }

    record CraftBlock(CraftWorld world, int x, int y, int z) implements Block {
        @Override public int getY() { return y; }
        @Override public Material getType() { return world.typeAt(x, y, z); }
        @Override public Block getRelative(int dx, int dy, int dz) { return new CraftBlock(world, x + dx, y + dy, z + dz); }
    }
}
