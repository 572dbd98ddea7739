// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
