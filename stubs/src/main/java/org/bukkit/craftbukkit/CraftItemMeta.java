// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import org.bukkit.Color;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** The stand-in server's item meta: plain fields. */
public class CraftItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Boolean glint;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName; }
    @Override public void setDisplayName(String name) { displayName = name; }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    @Override public void setCustomModelData(Integer data) { customModelData = data; }
    /**
     * Unset gives false here, whereas the real meta throws and asks callers to check
     * hasEnchantmentGlintOverride first.
     */
    @Override public boolean getEnchantmentGlintOverride() { return Boolean.TRUE.equals(glint); }
    @Override public void setEnchantmentGlintOverride(Boolean override) { glint = override; }
    @Override public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }

    @Override
    public CraftItemMeta clone() {
        try {
            CraftItemMeta copy = (CraftItemMeta) super.clone();
            copy.flags = EnumSet.copyOf(flags);
            copy.lore = getLore();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public static class Skull extends CraftItemMeta implements SkullMeta {
        private OfflinePlayer owner;

        @Override public OfflinePlayer getOwningPlayer() { return owner; }
        @Override public boolean setOwningPlayer(OfflinePlayer owner) { this.owner = owner; return true; }
    }

    public static class Leather extends CraftItemMeta implements LeatherArmorMeta {
        private Color color;

        /**
         * Unset gives null here; the real meta gives the default leather colour instead.
         */
        @Override public Color getColor() { return color; }
        @Override public void setColor(Color color) { this.color = color; }
    }
}
