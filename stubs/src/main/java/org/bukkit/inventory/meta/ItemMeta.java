// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();
    String getDisplayName();
    void setDisplayName(String name);
    List<String> getLore();
    void setLore(List<String> lore);
    void setCustomModelData(Integer data);
    boolean getEnchantmentGlintOverride();
    void setEnchantmentGlintOverride(Boolean override);
    void addItemFlags(ItemFlag... flags);
    ItemMeta clone();

    /** The meta kind a fresh stack of this material carries. */
    static ItemMeta forMaterial(Material type) {
        if (type == Material.PLAYER_HEAD) return new org.bukkit.craftbukkit.CraftItemMeta.Skull();
        if (type.name().startsWith("LEATHER_")) return new org.bukkit.craftbukkit.CraftItemMeta.Leather();
        return new org.bukkit.craftbukkit.CraftItemMeta();
    }
}
