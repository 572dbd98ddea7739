// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {
    private Configuration defaults;

    /**
     * Null is accepted here, whereas Bukkit rejects null defaults with an exception.
     */
    @Override public void setDefaults(Configuration defaults) { this.defaults = defaults; }

    @Override public Configuration getDefaults() { return defaults; }
}
