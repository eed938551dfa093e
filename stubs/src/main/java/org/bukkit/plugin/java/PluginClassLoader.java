// Part of the stand-in server (stubs/): loads one plugin jar in a class loader of its own, as a server
// does, with plugin.yml read from the jar and the data folder plugins/<name>/; classes neither the
// jar nor the server holds are looked for in the other plugins' jars.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public final class PluginClassLoader extends URLClassLoader {
    private final Server server;
    private final PluginDescriptionFile description;
    private final Map<String, Map<String, Object>> permissions;
    private final File dataFolder;
    private final Collection<PluginClassLoader> pluginLoaders;

    @SuppressWarnings("unchecked")
    public PluginClassLoader(Server server, File jar, File pluginsFolder, ClassLoader parent, Collection<PluginClassLoader> pluginLoaders) throws IOException {
        super(new URL[] {jar.toURI().toURL()}, parent);
        this.server = server;
        this.pluginLoaders = pluginLoaders;
        URL pluginYml = findResource("plugin.yml");
        if (pluginYml == null) {
            throw new IOException(jar + " holds no plugin.yml");
        }
        try (InputStream stream = pluginYml.openStream()) {
            this.description = new PluginDescriptionFile(stream);
        }
        try (InputStream stream = pluginYml.openStream()) {
            Object section = ((Map<String, Object>) new Yaml().load(stream)).get("permissions");
            this.permissions = section == null ? Collections.emptyMap() : (Map<String, Map<String, Object>>) section;
        }
        this.dataFolder = new File(pluginsFolder, description.getName());
    }

    public JavaPlugin createPlugin() throws ReflectiveOperationException {
        return Class.forName(description.getMain(), true, this).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return super.findClass(name);
        } catch (ClassNotFoundException notOwn) {
            for (PluginClassLoader loader : pluginLoaders) {
                if (loader != this) {
                    try {
                        return loader.findOwnClass(name);
                    } catch (ClassNotFoundException notThere) {
                        // looked for in the next plugin's jar
                    }
                }
            }
            throw notOwn;
        }
    }

    private Class<?> findOwnClass(String name) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            return loaded != null ? loaded : super.findClass(name);
        }
    }

    /**
     * Opens a resource of this plugin's own jar, or gives null where the jar holds none.
     */
    public InputStream openOwnResource(String name) throws IOException {
        URL url = findResource(name);
        return url == null ? null : url.openStream();
    }

    /**
     * The permission's default in plugin.yml (true, false, op or not op), or null where none is given.
     */
    public String getPermissionDefault(String permission) {
        Map<String, Object> section = permissions.get(permission);
        return section == null || section.get("default") == null ? null : section.get("default").toString().toLowerCase();
    }

    PluginDescriptionFile getDescription() {
        return description;
    }

    File getDataFolder() {
        return dataFolder;
    }

    Server getServer() {
        return server;
    }
}
