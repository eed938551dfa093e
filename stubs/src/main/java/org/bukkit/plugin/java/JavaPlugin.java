// Stand-in for Bukkit's JavaPlugin, part of the stand-in server (stubs/): a plugin loaded from a jar by
// PluginClassLoader, with its data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import com.google.common.io.CharStreams;

public abstract class JavaPlugin implements Plugin {
    private final PluginClassLoader classLoader;
    private final Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    public JavaPlugin() {
        // The cast throws ClassCastException for any other loader, whereas Bukkit's constructor
        // throws IllegalStateException.
        this.classLoader = (PluginClassLoader) getClass().getClassLoader();
        // A plain logger named after the plugin, whereas Bukkit gives a PluginLogger that puts the
        // name in front of each message.
        this.logger = Logger.getLogger(getName());
    }

    @Override
    public File getDataFolder() {
        return classLoader.getDataFolder();
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return classLoader.getDescription();
    }

    @Override
    public Server getServer() {
        return classLoader.getServer();
    }

    @Override
    public String getName() {
        return getDescription().getName();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    @Override
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        try (InputStream defaults = classLoader.openOwnResource("config.yml")) {
            if (defaults != null) {
                YamlConfiguration defaultConfig = new YamlConfiguration();
                defaultConfig.loadFromString(CharStreams.toString(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
                config.setDefaults(defaultConfig);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read the default config.yml", exception);
        }
    }

    @Override
    public void saveDefaultConfig() {
        File file = new File(getDataFolder(), "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream defaults = classLoader.openOwnResource("config.yml")) {
            getDataFolder().mkdirs();
            // Where the jar holds no config.yml, the stream is null and Files.copy throws
            // NullPointerException, whereas Bukkit's saveResource throws IllegalArgumentException.
            Files.copy(defaults, file.toPath());
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot save config.yml", exception);
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Called by the stand-in server to enable or disable the plugin.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public void onEnable() {}

    @Override
    public void onDisable() {}
}
