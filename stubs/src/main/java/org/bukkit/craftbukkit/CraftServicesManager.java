// Stand-in for the Minecraft server host (no real server here): a small server implementing the Bukkit API.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.event.server.ServiceRegisterEvent;
import org.bukkit.event.server.ServiceUnregisterEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

/** Service providers by class, highest priority first; (un)registering fires the service events. */
public final class CraftServicesManager implements ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();
    private final PluginManager events;

    CraftServicesManager(PluginManager events) { this.events = events; }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        RegisteredServiceProvider<T> registration = new RegisteredServiceProvider<>(service, provider, priority, plugin);
        synchronized (providers) {
            providers.add(registration);
            providers.sort(null);
        }
        events.callEvent(new ServiceRegisterEvent(registration));
    }

    @Override
    public void unregisterAll(Plugin plugin) {
        List<RegisteredServiceProvider<?>> removed = new ArrayList<>();
        synchronized (providers) {
            providers.removeIf(p -> p.getPlugin() == plugin && removed.add(p));
        }
        removed.forEach(p -> events.callEvent(new ServiceUnregisterEvent(p)));
    }

    @Override
    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        synchronized (providers) {
            for (RegisteredServiceProvider<?> p : providers) if (p.getService() == service) return (RegisteredServiceProvider<T>) p;
        }
        return null;
    }
}
