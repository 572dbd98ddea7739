// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.enchantments;

/** Named by cloud's parsers; Hanami uses no enchantment. */
public abstract class Enchantment {}
