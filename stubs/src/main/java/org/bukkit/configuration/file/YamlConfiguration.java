// Stand-in for Bukkit's YamlConfiguration, part of the stand-in server (stubs/): FileConfiguration
// in YAML, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        if (file.isFile()) {
            try {
                configuration.load(file);
            } catch (IOException | RuntimeException exception) {
                System.out.println("Cannot load " + file + ": " + exception);
            }
        }
        return configuration;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public String saveToString() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder builder = new StringBuilder();
        if (options.header() != null) {
            for (String line : options.header().split("\n")) {
                builder.append("# ").append(line).append('\n');
            }
        }
        return builder.append(new Yaml(dumperOptions).dump(options.copyDefaults() ? valuesWithDefaults() : values)).toString();
    }

    @Override
    public void loadFromString(String contents) {
        // A top level that is not a mapping fails here with ClassCastException, where Bukkit
        // throws InvalidConfigurationException; a comment header at the start of the text is not
        // read into options(), as Bukkit does.
        Map<String, Object> loaded = new Yaml().load(contents);
        values = loaded == null ? new LinkedHashMap<>() : loaded;
    }
}
