// Stand-in for the Minecraft server host (no real server here): a small server implementing the Bukkit API.
package org.bukkit.craftbukkit;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A chest inventory with a holder and title; a player's own inventory is a CRAFTING one. */
public class CraftInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;
    private final InventoryType type;

    public CraftInventory(InventoryHolder holder, int size, String title, InventoryType type) {
        if (type == InventoryType.CHEST && (size % 9 != 0 || size < 9 || size > 54)) {
            throw new IllegalArgumentException("Chest inventory size must be a multiple of 9 between 9 and 54, not " + size);
        }
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
        this.type = type;
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public void setItem(int slot, ItemStack item) { items[slot] = item; }
    @Override public void clear() { java.util.Arrays.fill(items, null); }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public InventoryType getType() { return type; }
    @Override public String getTitle() { return title; }

    static final class Player extends CraftInventory implements PlayerInventory {
        /**
         * Kept apart from the 41 slots here, whereas the real main hand is the held hotbar slot,
         * so setItem on that slot never changes it.
         */
        private ItemStack mainHand;

        Player(InventoryHolder holder) { super(holder, 41, "Crafting", InventoryType.CRAFTING); }

        @Override public ItemStack getItemInMainHand() { return mainHand == null ? new ItemStack(org.bukkit.Material.AIR) : mainHand; }
        @Override public void setItemInMainHand(ItemStack item) { mainHand = item; }
    }
}
