// Stand-in plug-ins the server carries: Vault with an in-memory economy, PlaceholderAPI, and a vanish plug-in (Essentials).
package org.bukkit.craftbukkit;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.OfflinePlayer;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

final class StandInPlugins {
    private StandInPlugins() {}

    /**
     * Unlike the real Vault, which only bridges to an economy plug-in, this one is itself the
     * economy and keeps balances in memory by UUID, so each starts at 0.0 and none outlive the
     * process.
     */
    static final class Vault extends JavaPlugin implements Economy {
        private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

        @Override public String getName() { return "Vault"; }
        @Override public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

        @Override
        public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount < 0) return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Cannot withdraw negative funds");
            if (balance < amount) return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
            balances.put(player.getUniqueId(), balance - amount);
            return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
        }

        @Override
        public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player) + amount;
            balances.put(player.getUniqueId(), balance);
            return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
        }

        @Override public String format(double amount) { return String.format("$%.2f", amount); }
    }

    /**
     * The body is empty, so none of PlaceholderAPI's placeholder handling exists here; there is
     * only a plug-in by that name.
     */
    static final class PlaceholderApi extends JavaPlugin {}

    /** Vanish: sets and clears the player's "vanished" metadata, as vanish plug-ins do. */
    static final class Essentials extends JavaPlugin {
        void vanish(CraftPlayer player, boolean on) {
            if (on) player.setMetadata("vanished", new FixedMetadataValue(this, true));
            else player.removeMetadata("vanished", this);
        }
    }

    static List<JavaPlugin> create(JavaPluginLoader loader) {
        ClassLoader cl = StandInPlugins.class.getClassLoader();
        return List.of(
            loader.init(new Vault(), new PluginDescriptionFile("Vault", "1.7.3", Vault.class.getName()), cl),
            loader.init(new PlaceholderApi(), new PluginDescriptionFile("PlaceholderAPI", "2.11.6", PlaceholderApi.class.getName()), cl),
            loader.init(new Essentials(), new PluginDescriptionFile("Essentials", "2.21.0", Essentials.class.getName()), cl));
    }

    /** The economy registers once every plug-in is enabled, as one loading after Hanami would. */
    static void serverLoaded(CraftServer server) {
        Vault vault = (Vault) server.getPluginManager().getPlugin("Vault");
        server.getServicesManager().register(Economy.class, vault, vault, ServicePriority.Normal);
    }
}
