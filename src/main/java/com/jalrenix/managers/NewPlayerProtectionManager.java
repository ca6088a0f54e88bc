/*
 * Grants players a timed protection window, keeps it across restarts in protection.yml, and shows
 * the countdown on a per-player boss bar. Protection is stored per UUID as an expiry time in epoch
 * milliseconds. A separate set records every player ever given protection, and neither removal nor
 * expiry clears it. A once-a-second task updates boss bars and drops expired entries with a
 * message, and hasProtection also expires entries when queried. giveProtection, removeProtection
 * and removeAll save to disk immediately; shutdown cancels the task, hides all bars and saves.
 */
package com.jalrenix.managers;

import com.jalrenix.JalreNix;
import com.jalrenix.utils.ColorUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class NewPlayerProtectionManager {

    private final JalreNix plugin;

    /**
     * Expiry per player in epoch milliseconds; an entry can outlive its expiry until tick or
     * hasProtection removes it.
     */
    private final Map<UUID, Long>    protectedPlayers = new ConcurrentHashMap<>();
    private final Map<UUID, BossBar> bossBars         = new ConcurrentHashMap<>();
    /**
     * Players given protection at least once; saved under "received" and never cleared by removal
     * or expiry.
     */
    private final Set<UUID>          hasReceived      = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private BukkitTask tickTask;

    private final File              dataFile;
    private       FileConfiguration data;

    public NewPlayerProtectionManager(JalreNix plugin) {
        this.plugin   = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "protection.yml");
        loadData();
        startTick();
    }

    private void loadData() {
        // A missing file loads as an empty configuration, so a first start begins with no entries.
        data = YamlConfiguration.loadConfiguration(dataFile);

        if (data.isConfigurationSection("protected")) {
            for (String key : data.getConfigurationSection("protected").getKeys(false)) {
                try {
                    UUID uuid   = UUID.fromString(key);
                    long expiry = data.getLong("protected." + key);
                    // Expiries already in the past are dropped on load, and keys that are not
                    // valid UUIDs are ignored.
                    if (expiry > System.currentTimeMillis()) {
                        protectedPlayers.put(uuid, expiry);
                    }
                } catch (IllegalArgumentException ignored) {}
            }
        }

        if (data.isConfigurationSection("received")) {
            for (String key : data.getConfigurationSection("received").getKeys(false)) {
                try {
                    hasReceived.add(UUID.fromString(key));
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    public void saveData() {
        // Each section is cleared before it is rewritten so that removed players do not remain in
        // the file.
        data.set("protected", null);
        for (Map.Entry<UUID, Long> e : protectedPlayers.entrySet()) {
            data.set("protected." + e.getKey(), e.getValue());
        }
        data.set("received", null);
        for (UUID uuid : hasReceived) {
            data.set("received." + uuid, true);
        }
        try {
            data.save(dataFile);
        } catch (IOException ex) {
            plugin.getLogger().warning("Could not save protection data: " + ex.getMessage());
        }
    }

    private void startTick() {
        // First run one second after start, then every 20 ticks (one second).
        tickTask = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    private void tick() {
        // While the feature is disabled nothing expires and no bar updates. Expiries are
        // wall-clock times, so entries that passed in the meantime expire on the first tick after
        // it is re-enabled.
        if (!isEnabled()) return;
        long now = System.currentTimeMillis();

        protectedPlayers.entrySet().removeIf(entry -> {
            if (entry.getValue() > now) {
                Player p = Bukkit.getPlayer(entry.getKey());
                if (p != null && p.isOnline()) {
                    updateBossBar(p, entry.getValue(), now);
                }
                return false;
            }
            // For an expired entry, the boss bar is removed and the player is told if online;
            // returning true drops the entry from the map.
            expireBossBar(entry.getKey());
            Player p = Bukkit.getPlayer(entry.getKey());
            if (p != null && p.isOnline()) {
                p.sendMessage(ColorUtils.colorize(
                    plugin.getConfigManager().getMessage("protection.expired")));
            }
            return true;
        });
    }

    public boolean hasProtection(UUID uuid) {
        if (!isEnabled()) return false;
        Long expiry = protectedPlayers.get(uuid);
        if (expiry == null) return false;
        // Expired entries are removed on lookup, so callers never see protection past its expiry,
        // even between ticks.
        if (expiry <= System.currentTimeMillis()) {
            protectedPlayers.remove(uuid);
            expireBossBar(uuid);
            return false;
        }
        return true;
    }

    public boolean hasReceivedProtection(UUID uuid) {
        return hasReceived.contains(uuid);
    }

    public void giveProtection(Player player) {
        if (!isEnabled()) return;
        // The duration is read in seconds from config and converted to milliseconds.
        long expiry = System.currentTimeMillis()
                + plugin.getConfigManager().getProtectionDuration() * 1000L;
        protectedPlayers.put(player.getUniqueId(), expiry);
        hasReceived.add(player.getUniqueId());
        attachBossBar(player);
        saveData();

        long totalSec = plugin.getConfigManager().getProtectionDuration();
        long min      = totalSec / 60;
        long sec      = totalSec % 60;
        // Examples: 330 seconds gives "5m 30s", 60 gives "1m 00s", 45 gives "45s".
        String timeStr = min > 0 ? min + "m " + String.format("%02d", sec) + "s" : sec + "s";
        player.sendMessage(ColorUtils.colorize(
            plugin.getConfigManager().getMessage("protection.given")
                  .replace("{time}", timeStr)));
    }

    public void removeProtection(Player player) {
        removeProtection(player.getUniqueId());
    }

    public void removeProtection(UUID uuid) {
        protectedPlayers.remove(uuid);
        expireBossBar(uuid);
        saveData();
    }

    public void removeAll() {
        // Keys are copied before the bars are removed. The received set is left unchanged, so
        // players still count as having received protection.
        new ArrayList<>(protectedPlayers.keySet()).forEach(this::expireBossBar);
        protectedPlayers.clear();
        saveData();
    }

    public void onPlayerJoin(Player player) {
        if (!isEnabled()) return;
        if (hasProtection(player.getUniqueId())) {
            attachBossBar(player);
        }
    }

    public void onPlayerQuit(Player player) {
        BossBar bar = bossBars.get(player.getUniqueId());
        // The bar stays in the map so that onPlayerJoin can add the player back to the same bar.
        if (bar != null) bar.removePlayer(player);
    }

    public int getProtectedCount() {
        long now = System.currentTimeMillis();
        return (int) protectedPlayers.values().stream().filter(e -> e > now).count();
    }

    private void attachBossBar(Player player) {
        if (!plugin.getConfigManager().isProtectionBossBarEnabled()) return;

        // An existing bar is reused, so repeated calls do not create duplicates.
        BossBar bar = bossBars.computeIfAbsent(player.getUniqueId(),
                k -> Bukkit.createBossBar("", getBarColor(), getBarStyle()));
        bar.addPlayer(player);

        // With no stored expiry, the bar is drawn at zero progress and "0s".
        long expiry = protectedPlayers.getOrDefault(player.getUniqueId(), System.currentTimeMillis());
        updateBossBar(player, expiry, System.currentTimeMillis());
    }

    private void updateBossBar(Player player, long expiry, long now) {
        if (!plugin.getConfigManager().isProtectionBossBarEnabled()) return;
        BossBar bar = bossBars.get(player.getUniqueId());
        if (bar == null) return;

        long totalMs   = plugin.getConfigManager().getProtectionDuration() * 1000L;
        long remaining = Math.max(0L, expiry - now);
        // Example: with a 600-second duration and 150,000 ms left, progress is 0.25. The clamp
        // keeps progress at 1.0 if the configured duration was shortened after protection was
        // given, since BossBar.setProgress accepts only 0.0 to 1.0.
        double progress = totalMs > 0 ? Math.min(1.0, (double) remaining / totalMs) : 0.0;

        bar.setProgress(progress);
        bar.setTitle(buildTitle(remaining));
        // Color and style are reapplied on every update, so config changes reach existing bars.
        bar.setColor(getBarColor());
        bar.setStyle(getBarStyle());
    }

    private void expireBossBar(UUID uuid) {
        BossBar bar = bossBars.remove(uuid);
        if (bar != null) bar.removeAll();
    }

    private String buildTitle(long remainingMs) {
        // Seconds are truncated, not rounded: 89,999 ms shows as "1m 29s".
        long totalSec = remainingMs / 1000;
        long min      = totalSec / 60;
        long sec      = totalSec % 60;
        String timeStr = min > 0 ? min + "m " + String.format("%02d", sec) + "s" : sec + "s";
        return ColorUtils.colorizeLegacy(
                plugin.getConfigManager().getProtectionBossBarTitle()
                      .replace("{time}", timeStr));
    }

    private BarColor getBarColor() {
        // A color name that does not match a BarColor constant falls back to GREEN.
        try { return BarColor.valueOf(plugin.getConfigManager().getProtectionBossBarColor().toUpperCase()); }
        catch (IllegalArgumentException e) { return BarColor.GREEN; }
    }

    private BarStyle getBarStyle() {
        // A style name that does not match a BarStyle constant falls back to SOLID.
        try { return BarStyle.valueOf(plugin.getConfigManager().getProtectionBossBarStyle().toUpperCase()); }
        catch (IllegalArgumentException e) { return BarStyle.SOLID; }
    }

    private boolean isEnabled() {
        // Read on every call, so toggling the setting takes effect without restarting the task.
        return plugin.getConfigManager().isNewPlayerProtectionEnabled();
    }

    public void shutdown() {
        if (tickTask != null && !tickTask.isCancelled()) tickTask.cancel();
        bossBars.values().forEach(BossBar::removeAll);
        bossBars.clear();
        saveData();
    }
}
