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

    protected Command(String name) { this(name, "", "/" + name, new ArrayList<>()); }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.label = name;
        this.description = description;
        this.usageMessage = usageMessage;
        this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /**
     * Always empty here, unlike Bukkit, whose default completes the last argument with the names
     * of online players the sender can see.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) { return List.of(); }

    public String getName() { return name; }
    public String getLabel() { return label; }
    public List<String> getAliases() { return aliases; }
    public boolean register(CommandMap map) { return true; }
}
