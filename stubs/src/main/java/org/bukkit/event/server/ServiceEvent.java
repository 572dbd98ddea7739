// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.event.server;

import org.bukkit.event.Event;
import org.bukkit.plugin.RegisteredServiceProvider;

public abstract class ServiceEvent extends Event {
    private final RegisteredServiceProvider<?> provider;

    public ServiceEvent(RegisteredServiceProvider<?> provider) { this.provider = provider; }

    public RegisteredServiceProvider<?> getProvider() { return provider; }
}
