// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plug-in; the stand-in server gives it its description, data folder plugins/NAME/ and class loader. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { server.print("[" + r.getLevel() + "] [" + getName() + "] " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    public void onEnable() {}
    public void onDisable() {}

    public Server getServer() { return server; }
    @Override public PluginDescriptionFile getDescription() { return description; }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public Logger getLogger() { return logger; }
    @Override public String getName() { return description.getName(); }
    @Override public boolean isEnabled() { return enabled; }
    /**
     * Only sets the flag in this stub; Paper's setEnabled also calls onEnable or onDisable when
     * the state changes.
     */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /** Null when plugin.yml does not declare the command for this plug-in. */
    public PluginCommand getCommand(String name) {
        PluginCommand cmd = server.getPluginCommand(name);
        return cmd != null && cmd.getPlugin() == this ? cmd : null;
    }

    /** Copies a file of the plug-in's jar into the data folder, over one already there only with replace. */
    public void saveResource(String name, boolean replace) {
        File out = new File(dataFolder, name);
        // An existing file is kept silently here, where Paper logs a warning; Paper also creates
        // the resource's subfolders, while this stub makes only the data folder.
        if (out.exists() && !replace) return;
        try (InputStream in = loader.getResourceAsStream(name)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
            dataFolder.mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + name + ": " + e.getMessage());
        }
    }

    public void saveDefaultConfig() { saveResource("config.yml", false); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Unlike Paper, no defaults are read from the config.yml in the jar.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e.getMessage());
        }
    }
}
