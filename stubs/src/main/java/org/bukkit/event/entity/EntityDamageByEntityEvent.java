// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Has no damage or cause here, unlike Bukkit's, which extends EntityDamageEvent.
 */
public class EntityDamageByEntityEvent extends EntityEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Entity damager;
    private boolean cancelled;

    public EntityDamageByEntityEvent(Entity damager, Entity damagee) { super(damagee); this.damager = damager; }

    public Entity getDamager() { return damager; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
