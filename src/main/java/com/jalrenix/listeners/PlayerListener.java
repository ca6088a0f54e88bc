package com.jalrenix.listeners;

import com.jalrenix.JalreNix;
import com.jalrenix.managers.NewPlayerProtectionManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Join and quit: combat loggers die on their next join, first joiners get new-player protection,
 * and a quit while tagged is punished.
 */
public final class PlayerListener implements Listener {

    private final JalreNix plugin;

    public PlayerListener(JalreNix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // handleCombatLogout put the logger here when kill-on-rejoin is on.
        if (plugin.getCombatManager().getPendingDeaths().remove(player.getUniqueId())) {
            player.setHealth(0);
        }

        // Given once per player; a later join only puts a running protection's boss bar back.
        NewPlayerProtectionManager npm = plugin.getNewPlayerProtectionManager();
        if (!npm.hasReceivedProtection(player.getUniqueId())) {
            npm.giveProtection(player);
        } else {
            npm.onPlayerJoin(player);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Does nothing for a player who is not tagged.
        plugin.getCombatManager().handleCombatLogout(event.getPlayer());
        plugin.getNewPlayerProtectionManager().onPlayerQuit(event.getPlayer());
    }
}
