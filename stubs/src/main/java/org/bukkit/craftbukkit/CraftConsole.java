// Stand-in for the Minecraft server host (no real server here): a small server implementing the Bukkit API.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

/** The server console: every permission, and what it is sent is printed. */
public final class CraftConsole implements ConsoleCommandSender {
    private final CraftServer server;
    public final List<String> messages = new ArrayList<>();

    CraftConsole(CraftServer server) { this.server = server; }

    @Override public synchronized void sendMessage(String message) { messages.add(message); server.print(message); }
    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    @Override public Server getServer() { return server; }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean isOp() { return true; }
    /**
     * Always true here; a real console, though op, is refused nodes whose declared default is
     * false or not op.
     */
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isPermissionSet(String name) { return true; }
}
