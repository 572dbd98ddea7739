// Stand-in for the Minecraft server host (no real server here): a small server implementing the Bukkit API.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A player: what a Minecraft client would do arrives through host lines; what it is sent is kept. */
public final class CraftPlayer extends CraftEntity implements Player {
    /** One particle spawn this player's client was sent. */
    public record SentParticle(Particle particle, double x, double y, double z, int count, Object data) {}

    public boolean op;
    public boolean online;
    public boolean playedBefore;
    public boolean sneaking;
    public GameMode gameMode = GameMode.SURVIVAL;
    public final Map<String, Boolean> permissions = new HashMap<>();
    public final List<String> messages = new ArrayList<>();
    public final List<SentParticle> particles = new ArrayList<>();
    public final List<String> sounds = new ArrayList<>();
    private final PlayerInventory inventory = new CraftInventory.Player(this::getInventory);
    private InventoryView view;

    CraftPlayer(CraftServer server, UUID uuid, String name, Location location) {
        super(server, uuid, name, EntityType.PLAYER, location);
    }

    @Override public String getDisplayName() { return getName(); }
    @Override public boolean isOnline() { return online; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public GameMode getGameMode() { return gameMode; }
    /**
     * Always true here; on a real server it turns false once hidePlayer has hidden the other
     * player from this one.
     */
    @Override public boolean canSee(Player other) { return true; }
    @Override public void updateCommands() {}
    @Override public boolean isOp() { return op; }

    @Override
    public boolean isPermissionSet(String node) { return permissions.containsKey(node); }

    /** A granted or denied node wins; then the default a plug-in declared; then op. */
    @Override
    public boolean hasPermission(String node) {
        // Only the node itself is looked up here; Bukkit also applies a set or defaulted
        // permission to its declared children.
        Boolean set = permissions.get(node);
        if (set != null) return set;
        Object declared = server.permissionDefault(node);
        if (declared == null) return op;
        return switch (String.valueOf(declared).toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    @Override
    public synchronized void sendMessage(String message) {
        messages.add(message);
        server.print("[" + getName() + "] " + message);
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) { sounds.add(sound); }

    @Override
    public synchronized <T> void spawnParticle(Particle particle, double x, double y, double z, int count,
                                               double offsetX, double offsetY, double offsetZ, double extra, T data) {
        Class<?> wanted = particle.getDataType();
        if (wanted != Void.class && (data == null || !wanted.isInstance(data))) {
            throw new IllegalArgumentException("data (" + data + ") should be " + wanted);
        }
        particles.add(new SentParticle(particle, x, y, z, count, data));
    }

    @Override public PlayerInventory getInventory() { return inventory; }

    @Override
    public InventoryView getOpenInventory() { return view != null ? view : new InventoryView(this, inventory); }

    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        InventoryView next = new InventoryView(this, top);
        InventoryOpenEvent event = new InventoryOpenEvent(next);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        view = next;
        return next;
    }

    @Override
    public void closeInventory() {
        InventoryView open = view;
        if (open == null) return;
        view = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(open));
    }

    /** The menu on top, or null when the player has only their own inventory open. */
    public InventoryView openMenu() { return view; }
}
