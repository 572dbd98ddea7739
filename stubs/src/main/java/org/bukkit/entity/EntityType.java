// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.entity;

public enum EntityType { ARROW, SPECTRAL_ARROW, TRIDENT, SNOWBALL, EGG, ENDER_PEARL, FIREBALL, SMALL_FIREBALL, WIND_CHARGE, POTION, FIREWORK_ROCKET, PLAYER, ZOMBIE, SKELETON, COW, PIG }
