// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {
    Location getEyeLocation();
    boolean isGliding();
    boolean isInvisible();
    boolean hasPotionEffect(PotionEffectType type);
    Player getKiller();
}
