/*
 * Bootstraps the combat-logging plugin: onEnable writes the default files, builds the managers,
 * registers three listeners and the jalrenix command, hooks up bStats charts and prints a console
 * banner. Every manager and listener gets this plugin instance and reaches the others through its
 * getters or the static getInstance. onDisable stops the managers in the reverse order of their
 * creation.
 */
package com.jalrenix;

import com.jalrenix.combat.CombatManager;
import com.jalrenix.commands.JalreNixCommand;
import com.jalrenix.config.ConfigManager;
import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bstats.charts.SingleLineChart;
import com.jalrenix.listeners.CombatListener;
import com.jalrenix.listeners.PlayerListener;
import com.jalrenix.listeners.RegionListener;
import com.jalrenix.managers.ActionBarManager;
import com.jalrenix.managers.NewPlayerProtectionManager;
import com.jalrenix.managers.SpawnProtectionManager;
import com.jalrenix.utils.ColorUtils;

import java.util.Objects;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * JalreNix - Advanced Combat Logging System.
 *
 * Main plugin class handling initialization, module setup, and lifecycle.
 */
public final class JalreNix extends JavaPlugin {

    /**
     * Set at the start of onEnable and never cleared, so getInstance returns null only before the
     * first enable.
     */
    private static JalreNix instance;
    private ConfigManager configManager;
    private CombatManager combatManager;
    private ActionBarManager actionBarManager;
    private SpawnProtectionManager spawnProtectionManager;
    private NewPlayerProtectionManager newPlayerProtectionManager;

    @Override
    public void onEnable() {
        // Assigned before any manager is built, so code reached from their constructors can
        // already use getInstance.
        instance = this;

        // Save default config and messages if they don't exist
        saveDefaultConfig();
        // Passing false keeps an existing messages.yml rather than overwriting it with the bundled
        // copy.
        saveResource("messages.yml", false);

        // Initialize modules
        this.configManager = new ConfigManager(this);
        // CombatManager starts its repeating timer in its constructor, and that timer reads
        // getConfigManager on every run, so the config manager has to be created before it.
        this.combatManager = new CombatManager(this);
        this.spawnProtectionManager = new SpawnProtectionManager(this);
        this.newPlayerProtectionManager = new NewPlayerProtectionManager(this);
        this.actionBarManager = new ActionBarManager(this);

        //Register listeners
        getServer().getPluginManager().registerEvents(new CombatListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new RegionListener(this), this);

        //Register command & tab-completer
        JalreNixCommand handler = new JalreNixCommand(this);
        // requireNonNull turns a command missing from plugin.yml into an exception with a readable
        // message, which stops the rest of onEnable; the executor and the tab completer share one
        // handler instance.
        Objects.requireNonNull(getCommand("jalrenix"), "jalrenix command missing from plugin.yml")
                .setExecutor(handler);
        Objects.requireNonNull(getCommand("jalrenix")).setTabCompleter(handler);

        // Register bStats metrics
        initMetrics();

        printBanner();
    }

    /**
     * Each chart lambda runs when bStats collects data, so it reports live values rather than
     * values fixed at enable time; a combat duration of 15, for example, reports as "15s", and the
     * tagged-player count can include expired tags the once-a-second sweep has not yet removed.
     */
    private void initMetrics() {
        int pluginId = 31110;
        Metrics metrics = new Metrics(this, pluginId);

        // Number of players currently in combat
        metrics.addCustomChart(new SingleLineChart("combat_tagged_players", () -> combatManager.getCombatMap().size()));

        // Whether spawn protection is enabled
        metrics.addCustomChart(new SimplePie("spawn_protection_enabled", () -> spawnProtectionManager.isRegionConfigured()
                ? "Enabled" : "Disabled"));

        // Combat duration setting
        metrics.addCustomChart(new SimplePie("combat_duration", () -> configManager.getCombatDuration() + "s"));

        // New player protection enabled
        metrics.addCustomChart(new SimplePie("new_player_protection", () -> configManager.isNewPlayerProtectionEnabled()
                ? "Enabled" : "Disabled"));
    }

    /**
     * Sends colour-coded lines straight to the console, with the plugin version, server name and
     * Minecraft version filled in and a blank line above and below.
     */
    private void printBanner() {
        ConsoleCommandSender cs = getServer().getConsoleSender();
        String v = getDescription().getVersion();
        String mc = getServer().getMinecraftVersion();
        String srv = getServer().getName();
        cs.sendMessage(ColorUtils.colorize(""));
        cs.sendMessage(ColorUtils.colorize("    &#FB0000 ____    ____ "));
        cs.sendMessage(ColorUtils.colorize("    &#FB0000|  _ \\  / ___| &f  JalreNix &7v" + v));
        cs.sendMessage(ColorUtils.colorize("    &#FB0000| |_) || |      &8  Running on &7" + srv + " &8- &7MC " + mc));
        cs.sendMessage(ColorUtils.colorize("    &#FB0000|  __/ | |___  "));
        cs.sendMessage(ColorUtils.colorize("    &#FB0000|_|     \\____| "));
        cs.sendMessage(ColorUtils.colorize(""));
    }

    @Override
    public void onDisable() {
        // Each step is null-guarded because onDisable can run after onEnable stopped partway,
        // which leaves the later managers unset.
        if (actionBarManager != null) actionBarManager.stop();
        if (newPlayerProtectionManager != null) newPlayerProtectionManager.shutdown();
        if (spawnProtectionManager != null) spawnProtectionManager.shutdown();
        if (combatManager != null) combatManager.shutdown();
        getLogger().info("JalreNix disabled.");
    }

    /**
     * The manager getters return null until onEnable has reached their assignment.
     */
    public static JalreNix getInstance() { return instance; }
    public ConfigManager getConfigManager() { return configManager; }
    public CombatManager getCombatManager() { return combatManager; }
    public ActionBarManager getActionBarManager() { return actionBarManager; }
    public SpawnProtectionManager getSpawnProtectionManager() { return spawnProtectionManager; }
    public NewPlayerProtectionManager getNewPlayerProtectionManager() { return newPlayerProtectionManager; }
}
