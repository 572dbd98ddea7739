// Stand-in for the Minecraft server host (no real server here): a small server implementing the Bukkit API.
package org.bukkit.craftbukkit;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

/**
 * Console lines: a server command run as the console, or a host line doing what a Minecraft
 * client or the world would do (join, click, move, shoot...).
 */
public final class HostConsole {
    private HostConsole() {}

    /** Runs one console line on the server thread; false for "stop". */
    public static boolean run(CraftServer server, String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty()) return true;
        String rest = a.length > 2 ? line.trim().split("\\s+", 3)[2] : "";
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "stop" -> { return false; }
            case "join" -> join(server, a[1], a.length > 2 && a[2].equals("op"));
            case "quit" -> quit(server, online(server, a[1]));
            case "as" -> server.dispatch(online(server, a[1]), rest.startsWith("/") ? rest.substring(1) : rest);
            case "perm" -> online(server, a[1]).permissions.put(a[2], a.length < 4 || Boolean.parseBoolean(a[3]));
            case "move" -> {
                CraftPlayer p = online(server, a[1]);
                Location at = p.getLocation();
                p.teleport(new Location(at.getWorld(), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]),
                    a.length > 5 ? Float.parseFloat(a[5]) : at.getYaw(), at.getPitch()));
            }
            case "sneak" -> online(server, a[1]).sneaking = on(a[2]);
            case "glide" -> online(server, a[1]).gliding = on(a[2]);
            case "invisible" -> online(server, a[1]).invisible = on(a[2]);
            case "gamemode" -> online(server, a[1]).gameMode = GameMode.valueOf(a[2].toUpperCase(Locale.ROOT));
            case "world" -> {
                CraftPlayer p = online(server, a[1]);
                Location at = p.getLocation();
                at.setWorld(server.world(a[2]));
                p.teleport(at);
            }
            case "block" -> server.world(a[1]).setType(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]), Material.valueOf(a[5].toUpperCase(Locale.ROOT)));
            case "look" -> look(server, online(server, a[1]));
            case "click" -> {
                CraftPlayer p = online(server, a[1]);
                InventoryView view = p.getOpenInventory();
                ClickType type = a.length > 3 ? ClickType.valueOf(a[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
                server.getPluginManager().callEvent(new InventoryClickEvent(view, Integer.parseInt(a[2]), type));
            }
            case "chat" -> chat(server, online(server, a[1]), rest);
            case "hold" -> online(server, a[1]).getInventory().setItemInMainHand(new ItemStack(Material.valueOf(a[2].toUpperCase(Locale.ROOT))));
            case "shoot" -> {
                CraftPlayer p = online(server, a[1]);
                Vector v = p.getLocation().getDirection().multiply(3.0);
                CraftArrow arrow = new CraftArrow(server, p, p.getEyeLocation(), v);
                ProjectileLaunchEvent event = new ProjectileLaunchEvent(arrow);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) server.spawnArrow(arrow);
            }
            case "kill" -> {
                CraftPlayer killer = online(server, a[1]);
                CraftEntity victim = a[2].equals("mob")
                    ? new CraftEntity(server, java.util.UUID.randomUUID(), "Zombie", EntityType.ZOMBIE, killer.getLocation().add(2, 0, 0))
                    : online(server, a[2]);
                victim.die(killer);
                server.getPluginManager().callEvent(new EntityDeathEvent(victim));
            }
            case "respawn" -> online(server, a[1]).dead = false;
            case "hit" -> server.getPluginManager().callEvent(new EntityDamageByEntityEvent(online(server, a[1]), online(server, a[2])));
            case "eco" -> {
                StandInPlugins.Vault vault = (StandInPlugins.Vault) server.getPluginManager().getPlugin("Vault");
                vault.depositPlayer(server.player(a[1]), Double.parseDouble(a[2]));
                server.print(a[1] + " has " + vault.format(vault.getBalance(server.player(a[1]))));
            }
            case "papi" -> server.print(PlaceholderAPI.setPlaceholders(server.player(a[1]), rest));
            case "vanish" -> ((StandInPlugins.Essentials) server.getPluginManager().getPlugin("Essentials")).vanish(online(server, a[1]), on(a[2]));
            case "tick" -> server.tick(Integer.parseInt(a[1]));
            case "particles" -> particles(server, online(server, a[1]));
            default -> server.dispatch(server.getConsoleSender(), line.trim());
        }
        return true;
    }

    private static boolean on(String value) { return value.equalsIgnoreCase("on") || value.equalsIgnoreCase("true"); }

    private static CraftPlayer online(CraftServer server, String name) {
        CraftPlayer p = server.known(name);
        if (p == null || !p.online) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    /** Pre-login off the server thread, then the join on it. */
    public static CraftPlayer join(CraftServer server, String name, boolean op) {
        CraftPlayer p = server.player(name);
        AsyncPlayerPreLoginEvent pre = new AsyncPlayerPreLoginEvent(p.getName(), p.getUniqueId());
        CompletableFuture.runAsync(() -> server.getPluginManager().callEvent(pre)).join();
        if (pre.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            server.print(name + " was refused: " + pre.getLoginResult());
            return p;
        }
        p.op = op;
        p.online = true;
        server.getPluginManager().callEvent(new PlayerJoinEvent(p));
        if (!p.playedBefore) server.remember(p);
        p.playedBefore = true;
        server.print(name + " joined the game");
        return p;
    }

    static void quit(CraftServer server, CraftPlayer p) {
        p.closeInventory();
        server.getPluginManager().callEvent(new PlayerQuitEvent(p));
        p.online = false;
        server.print(p.getName() + " left the game");
    }

    private static void chat(CraftServer server, CraftPlayer p, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, p, text);
        CompletableFuture.runAsync(() -> server.getPluginManager().callEvent(event)).join();
        if (!event.isCancelled()) server.print("<" + p.getName() + "> " + event.getMessage());
    }

    private static void look(CraftServer server, CraftPlayer p) {
        InventoryView view = p.openMenu();
        if (view == null) {
            server.print(p.getName() + " has no menu open");
            return;
        }
        Inventory top = view.getTopInventory();
        server.print("== " + top.getTitle() + " (" + top.getSize() + " slots)");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            StringBuilder text = new StringBuilder(slot + ": " + item.getType());
            if (meta != null) {
                if (meta.hasDisplayName()) text.append(" \"").append(meta.getDisplayName()).append('"');
                if (meta.getEnchantmentGlintOverride()) text.append(" (glint)");
                if (meta.getLore() != null) meta.getLore().forEach(l -> text.append("\n    ").append(l));
            }
            server.print(text.toString());
        }
    }

    private static void particles(CraftServer server, CraftPlayer p) {
        Map<String, Integer> counts = new TreeMap<>();
        synchronized (p) {
            p.particles.forEach(s -> counts.merge(s.particle().name(), 1, Integer::sum));
            server.print(p.getName() + " was sent " + p.particles.size() + " particles: " + counts);
            p.particles.stream().limit(3).forEach(s -> server.print(String.format(Locale.ROOT, "  %s at %.2f %.2f %.2f", s.particle(), s.x(), s.y(), s.z())));
        }
    }


}
