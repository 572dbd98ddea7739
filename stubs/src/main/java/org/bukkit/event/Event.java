// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.event;

public abstract class Event {
    protected Event() {}

    /**
     * The async flag is ignored here, unlike Bukkit's Event, which stores it.
     */
    protected Event(boolean isAsync) {}

    public abstract HandlerList getHandlers();

    public String getEventName() { return getClass().getSimpleName(); }
}
