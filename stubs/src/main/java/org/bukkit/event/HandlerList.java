// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/** The listeners of one event class, kept in priority order. */
public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();
    private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<>();

    public HandlerList() { ALL.add(this); }

    /**
     * Registering one listener twice adds it twice here; Bukkit throws IllegalStateException.
     */
    public synchronized void register(RegisteredListener listener) {
        List<RegisteredListener> sorted = new ArrayList<>(listeners);
        sorted.add(listener);
        sorted.sort(Comparator.comparing(RegisteredListener::getPriority));
        listeners.clear();
        listeners.addAll(sorted);
    }

    public RegisteredListener[] getRegisteredListeners() { return listeners.toArray(new RegisteredListener[0]); }

    public void unregister(Listener listener) { listeners.removeIf(r -> r.getListener() == listener); }

    public void unregister(Plugin plugin) { listeners.removeIf(r -> r.getPlugin() == plugin); }

    public static void unregisterAll(Listener listener) { ALL.forEach(h -> h.unregister(listener)); }

    public static void unregisterAll(Plugin plugin) { ALL.forEach(h -> h.unregister(plugin)); }

    public static void unregisterAll() { ALL.forEach(h -> h.listeners.clear()); }
}
