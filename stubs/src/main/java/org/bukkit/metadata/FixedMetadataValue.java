// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin owner;
    private final Object value;

    public FixedMetadataValue(Plugin owner, Object value) { this.owner = owner; this.value = value; }

    /**
     * A number gives false here; Bukkit treats a nonzero number as true.
     */
    @Override public boolean asBoolean() { return value instanceof Boolean b ? b : Boolean.parseBoolean(String.valueOf(value)); }
    @Override public Plugin getOwningPlugin() { return owner; }
}
