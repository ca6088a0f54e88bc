// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
    private final Location from;
    /**
     * Unlike Paper, this stub has no setTo or setFrom, so handlers cannot redirect the move.
     */
    private final Location to;
    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }
    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public PlayerMoveEvent(Player player, Location from, Location to) { super(player); this.from = from; this.to = to; }

    public Location getFrom() { return from; }
    public Location getTo() { return to; }

    public boolean hasChangedPosition() {
        return from.getWorld() != to.getWorld() || from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ();
    }
}
