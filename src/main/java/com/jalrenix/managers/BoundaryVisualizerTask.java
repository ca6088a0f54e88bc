/*
 * Draws a client-side red glass wall on the edge of the active spawn region for combat-tagged
 * players who stand outside it and within eight blocks of one of its four faces. Each run computes
 * the wall a player should see and sends only the difference from what was sent before. It
 * restores the real block for every position that was dropped, using sentBlocks as the per-player
 * record of fake blocks. At the end of each run, entries for players no longer in combat are
 * restored and removed. The public reset methods let other code clear fake blocks on demand.
 */
package com.jalrenix.managers;

import com.jalrenix.JalreNix;
import com.jalrenix.combat.CombatData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public final class BoundaryVisualizerTask extends BukkitRunnable {

    /**
     * Faces farther than this many blocks from the player are not drawn.
     */
    private static final int SHOW_DISTANCE = 8;
    /**
     * Half-width of each strip: columns from the player's coordinate minus 4 to plus 4, nine in
     * total.
     */
    private static final int WALL_RADIUS   = 4;
    /**
     * Rows run from one below to three above the player's block level, five in total.
     */
    private static final int HEIGHT_UP     = 3;
    private static final int HEIGHT_DOWN   = 1;

    private static final Material WALL_MATERIAL = Material.RED_STAINED_GLASS;

    private final JalreNix plugin;
    private final BlockData   glassData;

    private record BlockPos(World world, int x, int y, int z) {
        Location toLocation() { return new Location(world, x, y, z); }
    }

    /**
     * Fake positions currently shown to each player; each run diffs the new wall against this set
     * and uses it to know which blocks to restore.
     */
    private final Map<UUID, Set<BlockPos>> sentBlocks = new HashMap<>();

    public BoundaryVisualizerTask(JalreNix plugin) {
        this.plugin    = plugin;
        this.glassData = WALL_MATERIAL.createBlockData();
    }

    @Override
    public void run() {
        SpawnRegion region = plugin.getSpawnProtectionManager().getActiveRegion();

        if (region == null) {
            // With no region, every player's fake blocks are restored once and the run ends.
            if (!sentBlocks.isEmpty()) resetAll();
            return;
        }

        for (Map.Entry<UUID, CombatData> entry :
                plugin.getCombatManager().getCombatMap().entrySet()) {

            // Expired tags are skipped, but their blocks stay tracked until the cleanup at the end
            // of the run checks isInCombat.
            if (entry.getValue().isExpired()) continue;

            UUID   uuid   = entry.getKey();
            Player player = Bukkit.getPlayer(uuid);
            if (player == null || !player.isOnline()) {
                // With no player given, this only forgets the tracked set; no restoring block
                // updates are sent.
                evictPlayer(uuid, null);
                continue;
            }

            if (!player.getWorld().getName().equals(region.getWorld())) {
                evictPlayer(uuid, null);
                continue;
            }

            Set<BlockPos> desired = computeWall(player, region);
            Set<BlockPos> current = sentBlocks.getOrDefault(uuid, Collections.emptySet());

            // Stale positions are restored first, then only new ones are sent, so a block shown in
            // both runs costs no packet.
            for (BlockPos bp : current) {
                if (!desired.contains(bp)) resetBlock(player, bp);
            }

            for (BlockPos bp : desired) {
                if (!current.contains(bp)) {
                    player.sendBlockChange(bp.toLocation(), glassData);
                }
            }

            // An empty wall, because the player is inside the region or out of range, drops the
            // entry instead of storing an empty set.
            if (desired.isEmpty()) {
                sentBlocks.remove(uuid);
            } else {
                sentBlocks.put(uuid, desired);
            }
        }

        // Any tracked player who is no longer in combat is restored if online, then removed;
        // offline players are removed without updates.
        sentBlocks.entrySet().removeIf(e -> {
            if (plugin.getCombatManager().isInCombat(e.getKey())) return false;
            Player p = Bukkit.getPlayer(e.getKey());
            if (p != null && p.isOnline()) {
                for (BlockPos bp : e.getValue()) resetBlock(p, bp);
            }
            return true;
        });
    }

    private Set<BlockPos> computeWall(Player player, SpawnRegion region) {
        // Only sizes the initial HashSet and does not cap the wall; two faces at a corner give at
        // most 2 × 9 × 5 = 90 positions.
        int maxBlocks = 180;
        Set<BlockPos> result = new HashSet<>(maxBlocks * 2);

        Location loc = player.getLocation();
        World world  = player.getWorld();
        double px = loc.getX(), py = loc.getY(), pz = loc.getZ();

        // Players inside the region see no wall.
        if (region.contains(loc)) return result;

        int baseY   = (int) Math.floor(py);
        // Clamped to the world's height limits so no position falls outside valid heights.
        int yBottom = Math.max(baseY - HEIGHT_DOWN, world.getMinHeight());
        int yTop    = Math.min(baseY + HEIGHT_UP,   world.getMaxHeight() - 1);

        // The wall sits on the floored boundary column itself: a region minX of 100.0 puts the
        // west wall at x = 100.
        int rMinX = (int) Math.floor(region.getMinX());
        int rMaxX = (int) Math.floor(region.getMaxX());
        int rMinZ = (int) Math.floor(region.getMinZ());
        int rMaxZ = (int) Math.floor(region.getMaxZ());

        double dWest = region.getMinX() - px;
        // Example: minX 100 and player x 95.3 give dWest 4.7, so a strip is drawn at x = 100 from
        // floor(pz) - 4 to floor(pz) + 4. A player already past that face gets a distance of zero
        // or less and no strip.
        if (dWest > 0 && dWest <= SHOW_DISTANCE) {
            int cx = (int) Math.floor(pz);
            for (int dz = -WALL_RADIUS; dz <= WALL_RADIUS; dz++) {
                int wz = cx + dz;
                // Columns outside the region's own extent are skipped, so strips are cut short
                // near corners.
                if (wz < rMinZ || wz > rMaxZ) continue;
                for (int wy = yBottom; wy <= yTop; wy++) {
                    result.add(new BlockPos(world, rMinX, wy, wz));
                }
            }
        }

        // The other three faces mirror the west case: east uses maxX, while north and south use
        // minZ and maxZ with the strip spread along x.
        double dEast = px - region.getMaxX();
        if (dEast > 0 && dEast <= SHOW_DISTANCE) {
            int cx = (int) Math.floor(pz);
            for (int dz = -WALL_RADIUS; dz <= WALL_RADIUS; dz++) {
                int wz = cx + dz;
                if (wz < rMinZ || wz > rMaxZ) continue;
                for (int wy = yBottom; wy <= yTop; wy++) {
                    result.add(new BlockPos(world, rMaxX, wy, wz));
                }
            }
        }

        double dNorth = region.getMinZ() - pz;
        if (dNorth > 0 && dNorth <= SHOW_DISTANCE) {
            int cx = (int) Math.floor(px);
            for (int dx = -WALL_RADIUS; dx <= WALL_RADIUS; dx++) {
                int wx = cx + dx;
                if (wx < rMinX || wx > rMaxX) continue;
                for (int wy = yBottom; wy <= yTop; wy++) {
                    result.add(new BlockPos(world, wx, wy, rMinZ));
                }
            }
        }

        double dSouth = pz - region.getMaxZ();
        if (dSouth > 0 && dSouth <= SHOW_DISTANCE) {
            int cx = (int) Math.floor(px);
            for (int dx = -WALL_RADIUS; dx <= WALL_RADIUS; dx++) {
                int wx = cx + dx;
                if (wx < rMinX || wx > rMaxX) continue;
                for (int wy = yBottom; wy <= yTop; wy++) {
                    result.add(new BlockPos(world, wx, wy, rMaxZ));
                }
            }
        }

        return result;
    }

    private void resetBlock(Player player, BlockPos bp) {
        if (!player.isOnline()) return;
        Location loc = bp.toLocation();
        // Positions whose chunk is not loaded are skipped; otherwise the server's real block data
        // is resent so the client sees the actual block again.
        if (!loc.getChunk().isLoaded()) return;
        player.sendBlockChange(loc, loc.getBlock().getBlockData());
    }

    private void evictPlayer(UUID uuid, Player player) {
        Set<BlockPos> blocks = sentBlocks.remove(uuid);
        if (blocks == null || player == null || !player.isOnline()) return;
        for (BlockPos bp : blocks) resetBlock(player, bp);
    }

    public void resetPlayer(UUID uuid) {
        evictPlayer(uuid, Bukkit.getPlayer(uuid));
    }

    public void resetAll() {
        // Keys are copied because resetPlayer removes entries from sentBlocks during the loop.
        for (UUID uuid : new ArrayList<>(sentBlocks.keySet())) {
            resetPlayer(uuid);
        }
        sentBlocks.clear();
    }
}
