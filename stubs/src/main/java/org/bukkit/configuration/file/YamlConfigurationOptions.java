// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private final YamlConfiguration config;

    YamlConfigurationOptions(YamlConfiguration config) { this.config = config; }

    public YamlConfigurationOptions header(String header) { config.header(header); return this; }

    public YamlConfigurationOptions copyDefaults(boolean copy) {
        if (copy) config.copyDefaults();
        return this;
    }
}
