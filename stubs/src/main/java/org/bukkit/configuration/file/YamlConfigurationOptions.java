// Stand-in for Bukkit's YamlConfigurationOptions, part of the stand-in server (stubs/).
package org.bukkit.configuration.file;

/**
 * Holds only header and copyDefaults, while Bukkit's options also carry an indent.
 */
public class YamlConfigurationOptions {
    private String header;
    private boolean copyDefaults;

    public String header() {
        return header;
    }

    public YamlConfigurationOptions header(String value) {
        this.header = value;
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
