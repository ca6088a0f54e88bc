// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** Every block of the stand-in is air. */
public class Block {
    private final Location location;

    public Block(World world, int x, int y, int z) { this.location = new Location(world, x, y, z); }
    public Location getLocation() { return location.clone(); }
    public BlockData getBlockData() { return Material.AIR.createBlockData(); }
}
