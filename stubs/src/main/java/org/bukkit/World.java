// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

/** A world of air, from -64 to 320, whose chunks are all loaded. */
public class World {
    private final String name;

    public World(String name) { this.name = name; }
    public String getName() { return name; }
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }

    public void dropItemNaturally(Location loc, ItemStack item) {
        Bukkit.getServer().print("[" + name + "] dropped " + item + " at "
                + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ());
    }
}
