// Stand-in for the Minecraft server host (no real server here): a small server implementing the Bukkit API.
package org.bukkit.craftbukkit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

/** Plug-ins by name, and event dispatch to @EventHandler methods in priority order. */
public final class CraftPluginManager implements PluginManager {
    private final CraftServer server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    final JavaPluginLoader loader;

    CraftPluginManager(CraftServer server, JavaPluginLoader loader) { this.server = server; this.loader = loader; }

    void add(JavaPlugin plugin) { plugins.put(plugin.getName().toLowerCase(Locale.ROOT), plugin); }

    @Override public Plugin getPlugin(String name) { return plugins.get(name.toLowerCase(Locale.ROOT)); }
    @Override public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    @Override public boolean isPluginEnabled(String name) { Plugin p = getPlugin(name); return p != null && p.isEnabled(); }
    @Override public boolean isPluginEnabled(Plugin plugin) { return plugin != null && plugin.isEnabled(); }

    void enablePlugin(JavaPlugin plugin) {
        server.getLogger().info("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
        try {
            loader.setEnabled(plugin, true);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), e);
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin java) || !plugin.isEnabled()) return;
        server.getLogger().info("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
        try {
            loader.setEnabled(java, false);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), e);
        }
        // Fired here only after the plug-in is disabled, and callEvent skips listeners of disabled
        // plug-ins, so the plug-in never receives its own disable event; Bukkit fires it before
        // onDisable runs, while the plug-in's listeners still receive it.
        callEvent(new PluginDisableEvent(plugin));
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    void disablePlugins() {
        List<JavaPlugin> reversed = new ArrayList<>(plugins.values());
        java.util.Collections.reverse(reversed);
        reversed.forEach(this::disablePlugin);
    }

    @Override
    public void callEvent(Event event) {
        // No thread check here; Bukkit throws when an asynchronous event is called on the main
        // thread or a synchronous one is called from another thread.
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) continue;
            try {
                registration.callEvent(event);
            } catch (Throwable e) {
                Throwable cause = e instanceof EventException && e.getCause() != null ? e.getCause() : e;
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getDescription().getFullName(), cause);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void registerEvents(Listener listener, Plugin plugin) {
        // A plug-in that is not enabled may register here, as it may through registerEvent,
        // whereas Bukkit throws IllegalPluginAccessException; a handler whose parameter is not an
        // Event is skipped silently instead of logged.
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic() || method.getParameterCount() != 1) continue;
            Class<?> type = method.getParameterTypes()[0];
            if (!Event.class.isAssignableFrom(type)) continue;
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                if (!type.isInstance(event)) return;
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new EventException(e);
                }
            };
            handlerList((Class<? extends Event>) type).register(new RegisteredListener(listener, executor, handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlerList(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    /** The event's static getHandlerList(), looked up on it or the nearest superclass declaring one. */
    private static HandlerList handlerList(Class<? extends Event> type) {
        for (Class<?> c = type; c != null && c != Event.class; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException ignored) {
                // try the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // Bukkit throws IllegalPluginAccessException here rather than IllegalArgumentException.
        throw new IllegalArgumentException("Unable to find handler list for event " + type.getName());
    }
}
