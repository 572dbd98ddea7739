// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private String name;
    private String label;
    private List<String> aliases;
    protected String description;
    protected String usageMessage;
    private String permission;

    protected Command(String name) { this(name, "", "/" + name, new ArrayList<>()); }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.label = name;
        this.description = description;
        this.usageMessage = usageMessage;
        this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) { return List.of(); }

    public String getName() { return name; }
    public boolean setName(String name) { this.name = name; return true; }
    public String getLabel() { return label; }
    public boolean setLabel(String label) { this.label = label; return true; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }
    public String getDescription() { return description; }
    public Command setDescription(String description) { this.description = description; return this; }
    public String getUsage() { return usageMessage; }
    public Command setUsage(String usage) { this.usageMessage = usage; return this; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public boolean testPermissionSilent(CommandSender target) { return permission == null || target.hasPermission(permission); }
    public boolean register(CommandMap map) { return true; }
    public boolean unregister(CommandMap map) { return true; }
    public boolean isRegistered() { return true; }
}
