// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions(this);

    public YamlConfigurationOptions options() { return options; }

    /** An absent or broken file gives an empty configuration; the broken one is reported. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try {
            config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            if (Bukkit.getServer() != null) Bukkit.getServer().print("[SEVERE] Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    /** With copyDefaults on, every default not yet set is written into the configuration. */
    void copyDefaults() { defaults.forEach((path, value) -> { if (!isSet(path)) set(path, value); }); }

    void header(String header) { this.header = header; }
}
