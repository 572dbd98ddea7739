// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit;

import java.util.UUID;
import org.bukkit.block.Block;

public interface World {
    String getName();
    UUID getUID();
    Block getBlockAt(int x, int y, int z);
}
