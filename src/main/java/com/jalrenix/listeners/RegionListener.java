package com.jalrenix.listeners;

import com.jalrenix.JalreNix;
import com.jalrenix.commands.JalreNixCommand;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * The Region Wand: a left click on a block sets pos1 there, a right click pos2, as /pc region pos1
 * and pos2 do.
 */
public final class RegionListener implements Listener {

    private final JalreNix plugin;
    private final JalreNixCommand commands;

    public RegionListener(JalreNix plugin) {
        this.plugin   = plugin;
        this.commands = new JalreNixCommand(plugin);
    }

    @EventHandler
    public void onWandClick(PlayerInteractEvent event) {
        // The event also fires for the off-hand; only the wand in the main hand counts.
        if (event.getHand() != EquipmentSlot.HAND || event.getClickedBlock() == null) return;
        if (!plugin.getSpawnProtectionManager().isWand(event.getItem())) return;
        Player player = event.getPlayer();
        if (!player.hasPermission("jalrenix.region")) return;

        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            event.setCancelled(true);
            commands.selectPos1(player, event.getClickedBlock().getLocation());
        } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            event.setCancelled(true);
            commands.selectPos2(player, event.getClickedBlock().getLocation());
        }
    }
}
