/*
 * Shows each combat-tagged online player an action bar with remaining combat time, a progress bar,
 * health in hearts, the opponent's name and health, and any ender pearl cooldown. A repeating task
 * started in the constructor calls updateAll, which reads the combat map and display settings once
 * per pass. For each live entry it builds the bar with buildBar, fills the text template with
 * buildFormat, then colorizes and sends the result. The task handle is the only state: stop
 * cancels it and start schedules a new one.
 */
package com.jalrenix.managers;

import com.jalrenix.JalreNix;
import com.jalrenix.combat.CombatData;
import com.jalrenix.config.ConfigManager;
import com.jalrenix.utils.ColorUtils;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class ActionBarManager {

    private final JalreNix plugin;
    /**
     * Handle of the repeating update task; start overwrites it without cancelling, so call stop
     * (or use restart) before calling start again or the earlier task keeps running unreferenced.
     */
    private BukkitTask task;

    public ActionBarManager(JalreNix plugin) {
        this.plugin = plugin;
        start();
    }

    public void start() {
        int interval = plugin.getConfigManager().getActionBarUpdateInterval();
        // Runs on the main server thread with no initial delay; the interval is in ticks, so 20
        // refreshes about once a second.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAll, 0L, interval);
    }

    public void stop() {
        if (task != null && !task.isCancelled()) {
            task.cancel();
        }
    }

    public void restart() {
        stop();
        start();
    }

    private void updateAll() {
        Map<UUID, CombatData> map = plugin.getCombatManager().getCombatMap();
        if (map.isEmpty()) return;

        ConfigManager cfg = plugin.getConfigManager();
        // Bar and template settings are read once per pass rather than once per player.
        int total = cfg.getCombatDuration();
        int barLen = cfg.getBarLength();
        String filled = cfg.getBarFilledChar();
        String empty = cfg.getBarEmptyChar();
        String filledColor = cfg.getBarFilledColor();
        String emptyColor = cfg.getBarEmptyColor();

        for (Map.Entry<UUID, CombatData> entry : map.entrySet()) {
            CombatData data = entry.getValue();
            // Expired tags can still be in the map; they are skipped here, not removed.
            if (data.isExpired()) continue;

            Player player = Bukkit.getPlayer(entry.getKey());
            if (player == null || !player.isOnline()) continue;

            int remaining = data.getRemainingSeconds();
            String bar = buildBar(remaining, total, barLen, filled, empty, filledColor, emptyColor);
            String format = buildFormat(data, remaining, bar);

            player.sendActionBar(ColorUtils.colorize(format));
        }
    }

    private String buildFormat(CombatData data, int remaining, String bar) {
        ConfigManager cfg = plugin.getConfigManager();

        Player self = Bukkit.getPlayer(data.getPlayerUUID());

        Player opp = data.getOpponentUUID() != null
                ? Bukkit.getPlayer(data.getOpponentUUID())
                : null;
        String opponentName = opp != null ? opp.getName() : null;

        // The opponent template is used only when the opponent UUID resolves to an online player,
        // so an offline opponent falls back to the no-opponent template and {opponent} is never
        // filled.
        String format = opponentName != null
                ? cfg.getActionBarFormat()
                : cfg.getActionBarFormatNoOpponent();

        format = format.replace("{time}", String.valueOf(remaining))
                       .replace("{bar}", bar);

        if (opponentName != null) {
            // Health is shown in hearts, rounded up: 19.0 health becomes ceil(9.5) = 10.
            format = format.replace("{opponent}", opponentName)
                           .replace("{opponent_health}",
                                    String.valueOf((int) Math.ceil(opp.getHealth() / 2.0)));
        }

        format = format.replace("{health}", self != null
                ? String.valueOf((int) Math.ceil(self.getHealth() / 2.0))
                : "?");

        String pearl = "";
        if (self != null) {
            int ticks = self.getCooldown(Material.ENDER_PEARL);
            if (ticks > 0) {
                // Cooldown is in ticks at 20 per second, rounded up: 25 ticks gives ceil(1.25) =
                // 2. With no cooldown, {pearl} is replaced by an empty string.
                int secs = (int) Math.ceil(ticks / 20.0);
                pearl    = cfg.getActionBarPearlFormat().replace("{pearl_time}", String.valueOf(secs));
            }
        }
        format = format.replace("{pearl}", pearl);

        return format;
    }

    private String buildBar(int remaining, int total, int length,
                             String filled, String empty,
                             String filledColor, String emptyColor) {
        // A non-positive combat duration would divide by zero, so no bar is drawn.
        if (total <= 0) return "";

        // Example: 7 of 15 seconds left on a 10-character bar gives round(4.67) = 5 filled and 5
        // empty; the clamp keeps values outside 0..total within 0..length.
        int filledCount = (int) Math.round((double) remaining / total * length);
        filledCount     = Math.max(0, Math.min(length, filledCount));

        StringBuilder sb = new StringBuilder(filledColor);
        for (int i = 0; i < filledCount; i++) sb.append(filled);
        sb.append(emptyColor);
        for (int i = filledCount; i < length; i++) sb.append(empty);

        return sb.toString();
    }
}
