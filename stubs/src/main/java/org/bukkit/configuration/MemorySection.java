// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A tree of values addressed by dotted paths; a missing value falls back to the root's defaults. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String path;

    protected MemorySection() { this.root = this; this.path = ""; }

    protected MemorySection(MemorySection parent, String key) {
        this.root = parent.root;
        this.path = parent.path.isEmpty() ? key : parent.path + "." + key;
    }

    @Override public String getCurrentPath() { return path; }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof MemorySection child) {
                for (String sub : child.getKeys(true)) keys.add(e.getKey() + "." + sub);
            }
        }
        return keys;
    }

    @Override public boolean contains(String path) { return get(path) != null; }

    @Override public boolean contains(String path, boolean ignoreDefault) { return (ignoreDefault ? own(path) : get(path)) != null; }

    private Object own(String path) {
        MemorySection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof MemorySection next)) return null;
            section = next;
        }
        return section.map.get(parts[parts.length - 1]);
    }

    @Override
    public Object get(String path) {
        if (path.isEmpty()) return this;
        Object value = own(path);
        if (value != null) return value;
        Configuration defaults = root instanceof Configuration c ? c.getDefaults() : null;
        return defaults == null ? null : defaults.get(this.path.isEmpty() ? path : this.path + "." + path);
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        MemorySection section = dot < 0 ? this : (MemorySection) createSectionIfAbsent(path.substring(0, dot));
        String key = path.substring(dot + 1);
        // A Map value is turned into a nested section here, whereas Bukkit's set stores the Map
        // itself; an empty path is stored under an empty key rather than rejected as in Bukkit.
        if (value == null) section.map.remove(key);
        else if (value instanceof Map<?, ?> m) section.createSection(key, m);
        else section.map.put(key, value);
    }

    private ConfigurationSection createSectionIfAbsent(String path) {
        return own(path) instanceof MemorySection existing ? existing : createSection(path);
    }

    @Override public String getString(String path) { Object v = get(path); return v == null ? null : String.valueOf(v); }

    @Override public List<?> getList(String path) { return get(path) instanceof List<?> list ? list : null; }

    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    @Override public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = this;
        for (String part : path.split("\\.")) {
            MemorySection parent = section;
            // An existing section at the last key is kept here; Bukkit's createSection puts a new
            // empty one in its place.
            section = parent.map.get(part) instanceof MemorySection existing ? existing : new MemorySection(parent, part);
            parent.map.put(part, section);
        }
        return section;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        values.forEach((k, v) -> section.set(String.valueOf(k), v));
        return section;
    }

    /** This section as plain nested maps, for dumping. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.toMap() : v));
        return out;
    }
}
