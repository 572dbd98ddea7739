// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml. */
public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, Object> permissionDefaults = new java.util.HashMap<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name; this.version = version; this.main = main; this.depend = List.of(); this.softDepend = List.of();
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml().load(stream);
        // A missing name, main or version becomes the text null here, where Bukkit throws
        // InvalidDescriptionException.
        this.name = String.valueOf(map.get("name"));
        this.main = String.valueOf(map.get("main"));
        this.version = String.valueOf(map.get("version"));
        this.depend = map.get("depend") instanceof List<?> list ? (List<String>) list : List.of();
        this.softDepend = map.get("softdepend") instanceof List<?> list ? (List<String>) list : List.of();
        if (map.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((node, body) -> {
                if (body instanceof Map<?, ?> b && b.containsKey("default")) permissionDefaults.put(String.valueOf(node), b.get("default"));
            });
        }
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public String getFullName() { return name + " v" + version; }
    public List<String> getDepend() { return depend; }
    public List<String> getSoftDepend() { return softDepend; }

    /** Declared permission defaults: true, false, op or not op. */
    public Map<String, Object> getPermissionDefaults() { return permissionDefaults; }
}
