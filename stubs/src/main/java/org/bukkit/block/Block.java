// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    int getY();
    Material getType();
    Block getRelative(int dx, int dy, int dz);
}
