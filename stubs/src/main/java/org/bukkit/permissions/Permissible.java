// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.permissions;

public interface Permissible {
    boolean isOp();
    boolean hasPermission(String name);
    boolean isPermissionSet(String name);
}
