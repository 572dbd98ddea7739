// Stand-in for the Bukkit API (Minecraft server host): only the members Hanami, cloud and adventure call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/** Creates plug-ins from jars (or class folders) and switches them on and off. */
public final class JavaPluginLoader {
    private final Server server;
    private final File pluginsFolder;
    private final java.util.List<PluginClassLoader> loaders = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A plug-in jar's loader: a class not in its jar resolves through the other plug-ins' jars, as on a real server. */
    private final class PluginClassLoader extends URLClassLoader {
        PluginClassLoader(URL jar) { super(new URL[] {jar}, JavaPluginLoader.class.getClassLoader()); }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return own(name);
            } catch (ClassNotFoundException e) {
                for (PluginClassLoader other : loaders) {
                    if (other == this) continue;
                    try { return other.own(name); } catch (ClassNotFoundException ignored) {}
                }
                throw e;
            }
        }

        private Class<?> own(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }
    }

    public JavaPluginLoader(Server server, File pluginsFolder) { this.server = server; this.pluginsFolder = pluginsFolder; }

    public JavaPlugin load(File source) throws IOException, ReflectiveOperationException {
        PluginClassLoader loader = new PluginClassLoader(source.toURI().toURL());
        loaders.add(loader);
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IOException(source + " has no plugin.yml");
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) { description = new PluginDescriptionFile(in); }
        // A main class that is not a JavaPlugin fails here with a ClassCastException, where Bukkit
        // reports an invalid plug-in.
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        return init(plugin, description, loader);
    }

    /** For plug-ins the server carries itself. */
    public JavaPlugin init(JavaPlugin plugin, PluginDescriptionFile description, ClassLoader loader) {
        plugin.init(server, description, new File(pluginsFolder, description.getName()), loader);
        plugin.onLoad();
        return plugin;
    }

    /**
     * Exceptions from onEnable or onDisable propagate, and no enable or disable event fires,
     * unlike Bukkit's loader.
     */
    public void setEnabled(JavaPlugin plugin, boolean enabled) { plugin.setEnabled(enabled); }
}
