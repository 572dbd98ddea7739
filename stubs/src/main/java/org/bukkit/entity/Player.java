// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();
    boolean isSneaking();
    GameMode getGameMode();
    boolean canSee(Player other);
    void updateCommands();
    void playSound(Location location, String sound, float volume, float pitch);
    <T> void spawnParticle(Particle particle, double x, double y, double z, int count,
                           double offsetX, double offsetY, double offsetZ, double extra, T data);
}
