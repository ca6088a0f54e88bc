/*
 * Tracks which players are in combat and runs everything tied to that state: tag and tagSolo store
 * a CombatData with an end time in combatMap, and a repeating task sweeps out expired entries.
 * handleCombatLogout punishes a player who leaves while tagged. Expiry is also checked lazily,
 * because isInCombat and getCombatData drop an expired entry as soon as they see it. Glow, flight,
 * chat, leave warnings and sounds are each read from ConfigManager at use rather than cached here.
 * Kill streaks, notification opt-outs and pending rejoin deaths live only in memory, keyed by
 * player UUID.
 */
package com.jalrenix.combat;

import com.jalrenix.JalreNix;
import com.jalrenix.utils.ColorUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * Core combat management engine.
 * Handles combat tagging, timer countdown, inventory drop,
 * killstreaks and toggle notifications.
 */
public final class CombatManager {

    private final JalreNix plugin;
    /**
     * One entry per tagged player, holding the opponent and end time; entries can linger past
     * expiry until the sweep or a lazy lookup removes them.
     */
    private final Map<UUID, CombatData> combatMap = new ConcurrentHashMap<>();
    /**
     * Players who opted out of the tagged chat messages through toggleNotifications;
     * shouldSendChat consults it.
     */
    private final Set<UUID> notificationsDisabled = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Players who combat-logged while kill-on-rejoin was enabled; only added here and exposed
     * through getPendingDeaths.
     */
    private final Set<UUID> pendingDeaths = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Current streak per killer; an absent key means zero, as getKillstreak shows.
     */
    private final Map<UUID, Integer> killStreaks = new ConcurrentHashMap<>();

    private BukkitTask timerTask;
    /**
     * Counts runs of the timer, not real seconds, and is shared by all players, so interval
     * warnings follow this global counter rather than each player's tag time.
     */
    private int secondsElapsed = 0;

    /**
     * The timer starts as soon as the manager exists, so shutdown must run to cancel it.
     */
    public CombatManager(JalreNix plugin) {
        this.plugin = plugin;
        startTimerTask();
    }

    private void startTimerTask() {
        // Repeats on the main thread with a 20-tick delay and period, which is about once per
        // second at the normal tick rate.
        timerTask = Bukkit.getScheduler().runTaskTimer(plugin, this::tickExpiry, 20L, 20L);
    }

    /**
     * With interval mode and an interval of 10, warnings go out when secondsElapsed reaches 10, 20
     * and so on, so a player tagged at count 17 first sees one at 20.
     */
    private void tickExpiry() {
        secondsElapsed++;
        boolean warnThisTick = plugin.getConfigManager().isLeaveWarningEnabled()
                && "interval".equalsIgnoreCase(plugin.getConfigManager().getLeaveWarningMode())
                && secondsElapsed % plugin.getConfigManager().getLeaveWarningInterval() == 0;

        // Removal goes through the iterator so that entries can be dropped while the map is being
        // walked.
        Iterator<Map.Entry<UUID, CombatData>> it = combatMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, CombatData> entry = it.next();
            CombatData data = entry.getValue();

            // Players still tagged only get the interval warning; the rest of the loop handles
            // expired entries.
            if (!data.isExpired()) {
                if (warnThisTick) {
                    Player p = Bukkit.getPlayer(entry.getKey());
                    if (p != null && p.isOnline())
                        p.sendMessage(ColorUtils.colorize(plugin.getConfigManager().getMessage("combat.leave-warning")));
                }
                continue;
            }

            // The entry is removed even for offline players, and only online players get the glow
            // reset, message and sound.
            it.remove();
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player != null && player.isOnline()) {
                if (plugin.getConfigManager().isGlowEffectEnabled()) player.setGlowing(false);
                if (plugin.getConfigManager().isChatUntagNotificationEnabled())
                    player.sendMessage(ColorUtils.colorize(plugin.getConfigManager().getMessage("combat.untag")));
                playSound(player, "untag");
            }
        }
    }

    public void tag(Player attacker, Player victim) {
        // The duration is in seconds, so with 15 the end time is now plus 15000 ms; the long
        // literal keeps the multiplication in long arithmetic.
        long endTime = System.currentTimeMillis() + (plugin.getConfigManager().getCombatDuration() * 1000L);
        // Computed before the puts below, which would otherwise make both players look already
        // tagged; isInCombat also purges an expired entry, so a player whose old tag ran out
        // counts as new.
        boolean attackerNew = !isInCombat(attacker.getUniqueId());
        boolean victimNew = !isInCombat(victim.getUniqueId());

        // Both entries share one end time and point at each other, and a re-tag replaces the old
        // data, which resets the timer and the opponent.
        combatMap.put(attacker.getUniqueId(), new CombatData(attacker.getUniqueId(), victim.getUniqueId(), endTime));
        combatMap.put(victim.getUniqueId(), new CombatData(victim.getUniqueId(), attacker.getUniqueId(), endTime));

        if (plugin.getConfigManager().isGlowEffectEnabled()) {
            attacker.setGlowing(true);
            victim.setGlowing(true);
        }

        if (plugin.getConfigManager().isDisableFlightInCombat()) {
            disableFlight(attacker);
            disableFlight(victim);
        }

        // Chat, the once-mode warning and the sound fire only on a fresh tag, so repeated hits
        // during a fight stay silent.
        if (attackerNew && shouldSendChat(attacker))
            attacker.sendMessage(ColorUtils.colorize(plugin.getConfigManager().getMessage("combat.tagged")
                    .replace("{player}", victim.getName())));
        if (victimNew && shouldSendChat(victim))
            victim.sendMessage(ColorUtils.colorize(plugin.getConfigManager().getMessage("combat.tagged-by")
                    .replace("{player}", attacker.getName())));

        if (plugin.getConfigManager().isLeaveWarningEnabled() && "once".equalsIgnoreCase(plugin.getConfigManager().getLeaveWarningMode())) {
            if (attackerNew) attacker.sendMessage(ColorUtils.colorize(plugin.getConfigManager().getMessage("combat.leave-warning")));
            if (victimNew) victim.sendMessage(ColorUtils.colorize(plugin.getConfigManager().getMessage("combat.leave-warning")));
        }

        if (attackerNew) playSound(attacker, "tag");
        if (victimNew) playSound(victim, "tag");
    }

    /**
     * Tags a player with no opponent; unlike tag, the warning and sound fire on every call,
     * including re-tags.
     */
    public void tagSolo(Player player) {
        long endTime = System.currentTimeMillis() + (plugin.getConfigManager().getCombatDuration() * 1000L);
        combatMap.put(player.getUniqueId(), new CombatData(player.getUniqueId(), null, endTime));

        if (plugin.getConfigManager().isGlowEffectEnabled()) player.setGlowing(true);
        if (plugin.getConfigManager().isDisableFlightInCombat()) disableFlight(player);

        if (plugin.getConfigManager().isLeaveWarningEnabled() && "once".equalsIgnoreCase(plugin.getConfigManager().getLeaveWarningMode()))
            player.sendMessage(ColorUtils.colorize(plugin.getConfigManager().getMessage("combat.leave-warning")));

        playSound(player, "tag");
    }

    /**
     * Drops the tag quietly, with no untag message or sound, and the glow is reset only when the
     * glow effect is enabled.
     */
    public void untag(Player player) {
        combatMap.remove(player.getUniqueId());
        if (plugin.getConfigManager().isGlowEffectEnabled()) player.setGlowing(false);
    }

    /**
     * Works by UUID, so an offline player's entry is removed too; Bukkit.getPlayer returns null
     * for them and the glow step is skipped.
     */
    public void untagByUUID(UUID uuid) {
        combatMap.remove(uuid);
        Player player = Bukkit.getPlayer(uuid);
        if (player != null && plugin.getConfigManager().isGlowEffectEnabled()) player.setGlowing(false);
    }

    /**
     * The dead player's streak is cleared even when kill streaks are disabled; merge starts an
     * absent killer at 1 and otherwise adds 1.
     */
    public void onCombatKill(Player killer, Player dead) {
        killStreaks.remove(dead.getUniqueId());
        if (!plugin.getConfigManager().isKillstreakEnabled()) return;
        int streak = killStreaks.merge(killer.getUniqueId(), 1, Integer::sum);
        List<Integer> milestones = plugin.getConfigManager().getKillstreakMilestones();
        // With milestones [3, 5], a killer's third kill gives a streak of 3 and triggers the
        // broadcast, while the fourth does not.
        if (milestones.contains(streak)) {
            String msg = plugin.getConfigManager().getMessage("killstreak.milestone")
                    .replace("{player}", killer.getName()).replace("{kills}", String.valueOf(streak));
            Bukkit.broadcast(ColorUtils.colorize(msg));
        }
    }

    public void resetKillstreak(UUID uuid) { killStreaks.remove(uuid); }
    public int getKillstreak(UUID uuid) { return killStreaks.getOrDefault(uuid, 0); }

    public boolean isInCombat(Player player) { return isInCombat(player.getUniqueId()); }
    /**
     * An expired entry is removed here with a glow reset but no untag message or sound, and
     * tickExpiry will no longer see it.
     */
    public boolean isInCombat(UUID uuid) {
        CombatData data = combatMap.get(uuid);
        if (data == null) return false;
        if (data.isExpired()) {
            combatMap.remove(uuid);
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && plugin.getConfigManager().isGlowEffectEnabled()) p.setGlowing(false);
            return false;
        }
        return true;
    }

    public CombatData getCombatData(Player player) { return getCombatData(player.getUniqueId()); }
    /**
     * Also drops an expired entry, but unlike isInCombat it leaves the glow unchanged.
     */
    public CombatData getCombatData(UUID uuid) {
        CombatData data = combatMap.get(uuid);
        if (data == null) return null;
        if (data.isExpired()) { combatMap.remove(uuid); return null; }
        return data;
    }

    /**
     * Returns the live map, expired entries included, so callers see and can change the manager's
     * own state.
     */
    public Map<UUID, CombatData> getCombatMap() { return combatMap; }

    public void handleCombatLogout(Player player) {
        // Untagged or already-expired players get null here, so logging out then triggers nothing.
        CombatData data = getCombatData(player);
        if (data == null) return;

        if (plugin.getConfigManager().isDropInventoryOnLog()) dropInventory(player);
        if (plugin.getConfigManager().isKillOnRejoin()) pendingDeaths.add(player.getUniqueId());

        if (plugin.getConfigManager().isBroadcastLoggerEnabled()) {
            String msg = plugin.getConfigManager().getMessage("combat.logger-killed")
                    .replace("{player}", player.getName());
            Bukkit.broadcast(ColorUtils.colorize(msg));
            // A null player makes playSound play the logger sound for every online player.
            playSound(null, "logger");
        }

        // The opponent is released at once, because their fight ended when this player left.
        if (data.getOpponentUUID() != null) {
            untagByUUID(data.getOpponentUUID());
            Player opponent = Bukkit.getPlayer(data.getOpponentUUID());
            if (opponent != null && opponent.isOnline()) {
                opponent.sendMessage(ColorUtils.colorize(plugin.getConfigManager().getMessage("combat.untag")));
                playSound(opponent, "untag");
            }
        }

        // The logger's own entry is removed last, after the steps above have read its CombatData.
        combatMap.remove(player.getUniqueId());
        if (plugin.getConfigManager().isGlowEffectEnabled()) player.setGlowing(false);
    }

    private void dropInventory(Player player) {
        Location loc = player.getLocation();
        // Drops each storage slot at the player's location, skipping empty and air slots.
        for (ItemStack item : player.getInventory().getStorageContents())
            if (item != null && item.getType() != Material.AIR)
                player.getWorld().dropItemNaturally(loc, item);

        if (plugin.getConfigManager().isDropArmorOnLog()) {
            for (ItemStack item : player.getInventory().getArmorContents())
                if (item != null && item.getType() != Material.AIR)
                    player.getWorld().dropItemNaturally(loc, item);
            ItemStack offhand = player.getInventory().getItemInOffHand();
            if (offhand.getType() != Material.AIR)
                player.getWorld().dropItemNaturally(loc, offhand);
        }
        // Clearing after dropping keeps the dropped items from also staying in the inventory.
        player.getInventory().clear();
    }

    public void toggleNotifications(Player player) {
        UUID uuid = player.getUniqueId();
        // Flips membership in the opt-out set; it affects only the tagged and tagged-by messages
        // sent by tag.
        if (notificationsDisabled.contains(uuid)) {
            notificationsDisabled.remove(uuid);
            player.sendMessage(ColorUtils.colorize(plugin.getConfigManager().getMessage("toggle.notifications-enabled")));
        } else {
            notificationsDisabled.add(uuid);
            player.sendMessage(ColorUtils.colorize(plugin.getConfigManager().getMessage("toggle.notifications-disabled")));
        }
    }

    /**
     * Chat is sent only when the global setting allows it and the player has not opted out.
     */
    private boolean shouldSendChat(Player player) {
        return plugin.getConfigManager().isChatNotificationsEnabled()
                && !notificationsDisabled.contains(player.getUniqueId());
    }

    /**
     * The configured name is upper-cased and looked up among Sound constants, so
     * "entity_player_hurt" matches ENTITY_PLAYER_HURT; an unknown name logs a warning on every
     * call and plays nothing.
     */
    public void playSound(Player player, String type) {
        if (!plugin.getConfigManager().isSoundEnabled(type)) return;
        String name = plugin.getConfigManager().getSoundName(type);
        float volume = plugin.getConfigManager().getSoundVolume(type);
        float pitch = plugin.getConfigManager().getSoundPitch(type);
        Sound sound;
        try {
            sound = Sound.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid sound '" + name + "' for type '" + type + "' in config.yml");
            return;
        }
        // A null player means a server-wide sound, with each online player hearing it at their own
        // location.
        if (player != null) {
            player.playSound(player.getLocation(), sound, volume, pitch);
        } else {
            for (Player online : Bukkit.getOnlinePlayers())
                online.playSound(online.getLocation(), sound, volume, pitch);
        }
    }

    /**
     * Creative and spectator players keep their flight; for the others only active flight is
     * stopped, and allow-flight is left unchanged.
     */
    private void disableFlight(Player player) {
        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) return;
        if (player.isFlying()) player.setFlying(false);
    }

    public Set<UUID> getPendingDeaths() { return pendingDeaths; }
    public Set<UUID> getNotificationsDisabled() { return notificationsDisabled; }

    /**
     * Cancels the sweep timer and forgets all tags; kill streaks, opt-outs and pending deaths are
     * left as they are.
     */
    public void shutdown() {
        if (timerTask != null && !timerTask.isCancelled()) timerTask.cancel();
        combatMap.clear();
    }
}
