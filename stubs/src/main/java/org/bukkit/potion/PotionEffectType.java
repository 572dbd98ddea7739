// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("invisibility");

    private final String key;

    private PotionEffectType(String key) { this.key = key; }

    @Override public String toString() { return key; }
}
