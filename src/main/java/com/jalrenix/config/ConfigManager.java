/*
 * Holds the plugin's main configuration and a separate messages file, and turns their keys into
 * typed getters that each carry a built-in default, so a missing key never yields null or zero by
 * accident. The constructor calls reload() at once, so both fields are filled before any getter
 * can run. Most getters read the live configuration on every call rather than caching values, so a
 * reload takes effect on the next call. getMessage is the only method that reads the messages
 * file, and it fills in the shared prefix there.
 */
package com.jalrenix.config;

import com.jalrenix.JalreNix;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class ConfigManager {

    private final JalreNix plugin;
    /**
     * Main plugin configuration, taken from the plugin on each reload.
     */
    private FileConfiguration config;
    /**
     * Contents of messages.yml in the plugin's data folder, parsed into a new object on each
     * reload.
     */
    private FileConfiguration messages;

    /**
     * Loads both files immediately, so no getter ever reads a null field.
     */
    public ConfigManager(JalreNix plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Reloads the main config through the plugin, then loads messages.yml, which is separate from
     * the main config.
     */
    public void reload() {
        plugin.reloadConfig();
        this.config = plugin.getConfig();

        File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        // The bundled messages.yml is copied out only when no file exists, and false means an
        // existing file is never overwritten, so edits made by server owners survive restarts.
        if (!messagesFile.exists()) plugin.saveResource("messages.yml", false);
        this.messages = YamlConfiguration.loadConfiguration(messagesFile);
    }

    // --- Combat ---

    public int getCombatDuration() {
        return config.getInt("combat.timer", 15);
    }

    public boolean isEndOnDeath() {
        return config.getBoolean("combat.end-on-death", true);
    }

    public boolean isDropInventoryOnLog() {
        return config.getBoolean("combat.log-punishment.drop-inventory", true);
    }

    public boolean isDropArmorOnLog() {
        return config.getBoolean("combat.log-punishment.drop-armor", true);
    }

    public boolean isKillOnRejoin() {
        return config.getBoolean("combat.log-punishment.kill-on-rejoin", true);
    }

    public boolean isBroadcastLoggerEnabled() {
        return config.getBoolean("combat.log-punishment.broadcast", true);
    }

    public boolean isLeaveWarningEnabled() {
        return config.getBoolean("combat.leave-warning.enabled", true);
    }

    /**
     * Returned as raw text with no validation here; the caller decides what each mode means.
     */
    public String getLeaveWarningMode() {
        return config.getString("combat.leave-warning.mode", "once");
    }

    public int getLeaveWarningInterval() {
        // Clamped so that 0 or a negative value becomes 1; for example, interval: -3 gives 1.
        return Math.max(1, config.getInt("combat.leave-warning.interval", 5));
    }

    // --- Chat notifications ---

    public boolean isChatNotificationsEnabled() {
        return config.getBoolean("notifications.chat-tag-notification", true);
    }

    public boolean isChatUntagNotificationEnabled() {
        return config.getBoolean("notifications.chat-untag-notification", false);
    }

    // --- Action bar ---

    public String getActionBarFormat() {
        return config.getString("action-bar.format", "&#5B8DD9&lCombat: &f{time}s{pearl}");
    }

    public String getActionBarFormatNoOpponent() {
        // Its default is the same text as the normal format, so both look alike until one of them
        // is configured.
        return config.getString("action-bar.format-no-opponent", "&#5B8DD9&lCombat: &f{time}s{pearl}");
    }

    public String getActionBarPearlFormat() {
        return config.getString("action-bar.pearl-format", ", &#5B8DD9Ender Pearl: &f{pearl_time}s");
    }

    public int getActionBarUpdateInterval() {
        // Clamped to at least 1, like the leave-warning interval.
        return Math.max(1, config.getInt("action-bar.update-interval", 4));
    }

    public int getBarLength() {
        // The bar length and the four bar strings below are returned exactly as configured.
        return config.getInt("action-bar.bar.length", 10);
    }

    public String getBarFilledChar() {
        return config.getString("action-bar.bar.filled-char", "█");
    }

    public String getBarEmptyChar() {
        return config.getString("action-bar.bar.empty-char", "░");
    }

    public String getBarFilledColor() {
        return config.getString("action-bar.bar.filled-color", "&c");
    }

    public String getBarEmptyColor() {
        return config.getString("action-bar.bar.empty-color", "&8");
    }

    // --- New player protection ---

    public boolean isNewPlayerProtectionEnabled() {
        return config.getBoolean("new-player-protection.enabled", true);
    }

    public int getProtectionDuration() {
        // Clamped to at least 1, with a default of 600.
        return Math.max(1, config.getInt("new-player-protection.duration", 600));
    }

    public boolean isProtectionRemoveOnAttack() {
        return config.getBoolean("new-player-protection.remove-on-attack", true);
    }

    public boolean isProtectionBossBarEnabled() {
        return config.getBoolean("new-player-protection.bossbar.enabled", true);
    }

    public String getProtectionBossBarTitle() {
        return config.getString("new-player-protection.bossbar.title", "&a&lPvP Protection &f{time}");
    }

    public String getProtectionBossBarColor() {
        // Colour and style are returned as plain names, for example "GREEN" and "SOLID";
        // converting them is left to the caller.
        return config.getString("new-player-protection.bossbar.color", "GREEN");
    }

    public String getProtectionBossBarStyle() {
        return config.getString("new-player-protection.bossbar.style", "SOLID");
    }

    // --- Spawn region ---

    public boolean isSpawnRegionEnabled() {
        return config.getBoolean("spawn-region.enabled", false);
    }

    // --- Mechanics ---

    public boolean isEnderPearlExtraCooldown() {
        return config.getBoolean("mechanics.ender-pearl.extra-cooldown", true);
    }

    public int getEnderPearlCooldownTicks() {
        // CombatListener.onProjectileLaunch passes this value to setCooldown as ticks, so the
        // default of 200 equals 10 seconds at 20 ticks per second.
        return config.getInt("mechanics.ender-pearl.cooldown-ticks", 200);
    }

    public boolean isDisableElytraInCombat() {
        return config.getBoolean("mechanics.elytra.disable-in-combat", true);
    }

    public boolean isDisableFlightInCombat() {
        return config.getBoolean("mechanics.flight.disable-in-combat", true);
    }

    public boolean isGlowEffectEnabled() {
        return config.getBoolean("mechanics.glow-effect", true);
    }

    // --- Killstreak ---

    public boolean isKillstreakEnabled() {
        return config.getBoolean("killstreak.enabled", true);
    }

    public List<Integer> getKillstreakMilestones() {
        // There is no default list, so a missing key gives an empty list and no milestones.
        return config.getIntegerList("killstreak.milestones");
    }

    // --- Sounds ---

    public boolean isSoundEnabled(String type) {
        // The type names a subsection; for example, type "untag" reads sounds.untag.enabled. Every
        // sound type shares the same defaults.
        return config.getBoolean("sounds." + type + ".enabled", true);
    }

    public String getSoundName(String type) {
        return config.getString("sounds." + type + ".sound", "ENTITY_EXPERIENCE_ORB_PICKUP");
    }

    public float getSoundVolume(String type) {
        // The config holds a double, which is narrowed to the float that sound calls use.
        return (float) config.getDouble("sounds." + type + ".volume", 1.0);
    }

    public float getSoundPitch(String type) {
        return (float) config.getDouble("sounds." + type + ".pitch", 1.0);
    }

    // --- Commands ---

    public boolean isCommandBlockingEnabled() {
        return config.getBoolean("commands.block-in-combat.enabled", true);
    }

    public List<String> getBlockedCommands() {
        // CombatListener.onCommand matches these entries as case-insensitive prefixes of the full
        // command text, so "/sp" would block both "/spawn" and "/spectate".
        return config.getStringList("commands.block-in-combat.list");
    }

    // --- Messages ---

    public String getMessage(String path) {
        // The prefix is read fresh on every call, and a missing path returns visible placeholder
        // text naming the path instead of null. Only {prefix} is replaced here; callers replace
        // other placeholders such as {player} and {time}, and they apply colour codes themselves.
        String prefix = messages.getString("prefix", "&#FB0000&lJALRENIX");
        String msg = messages.getString(path, "&cMissing message: " + path);
        return msg.replace("{prefix}", prefix);
    }

    // --- Raw access ---

    public FileConfiguration getRawConfig()   { return config; }
    /**
     * Both getters return the live objects, and reload replaces them, so a reference taken earlier
     * keeps the old contents.
     */
    public FileConfiguration getRawMessages() { return messages; }
}
