// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** A configuration read from and written as YAML through snakeyaml. */
public class YamlConfiguration extends MemoryConfiguration {

    public void load(File file) throws IOException, InvalidConfigurationException {
        if (!file.isFile()) throw new FileNotFoundException(file.getPath());
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = new Yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (input == null) return;
        if (!(input instanceof Map<?, ?> values)) throw new InvalidConfigurationException("Top level is not a Map.");
        map.clear();
        values.forEach((k, v) -> set(String.valueOf(k), v));
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return new Yaml(options).dump(toMap());
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            // The reader is read to its end but left open here, whereas Bukkit's loading closes
            // it.
            for (int n; (n = reader.read(buffer)) > 0; ) text.append(buffer, 0, n);
            config.loadFromString(text.toString());
        } catch (IOException | InvalidConfigurationException e) {
            org.bukkit.Bukkit.getLogger().severe("Cannot load configuration from stream: " + e.getMessage());
        }
        return config;
    }
}
