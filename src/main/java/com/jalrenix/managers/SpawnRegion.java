package com.jalrenix.managers;

import org.bukkit.Location;

/**
 * The spawn region: an axis-aligned box in one world, named as World#getName gives it, with min
 * and max already sorted.
 */
public final class SpawnRegion {

    private final String world;
    private final double minX, minY, minZ;
    private final double maxX, maxY, maxZ;

    public SpawnRegion(String world, double minX, double minY, double minZ,
                       double maxX, double maxY, double maxZ) {
        this.world = world;
        this.minX  = minX;
        this.minY  = minY;
        this.minZ  = minZ;
        this.maxX  = maxX;
        this.maxY  = maxY;
        this.maxZ  = maxZ;
    }

    public String getWorld() { return world; }
    public double getMinX()  { return minX; }
    public double getMinY()  { return minY; }
    public double getMinZ()  { return minZ; }
    public double getMaxX()  { return maxX; }
    public double getMaxY()  { return maxY; }
    public double getMaxZ()  { return maxZ; }

    /** Same world and every coordinate from min to max inclusive; a point past max is outside. */
    public boolean contains(Location loc) {
        if (loc == null || loc.getWorld() == null || !world.equals(loc.getWorld().getName())) return false;
        return loc.getX() >= minX && loc.getX() <= maxX
                && loc.getY() >= minY && loc.getY() <= maxY
                && loc.getZ() >= minZ && loc.getZ() <= maxZ;
    }

    /** Size in blocks, e.g. min 0 and max 10 give 11. */
    public int getSizeX() { return blocks(minX, maxX); }
    public int getSizeY() { return blocks(minY, maxY); }
    public int getSizeZ() { return blocks(minZ, maxZ); }

    private static int blocks(double min, double max) {
        return (int) Math.floor(max) - (int) Math.floor(min) + 1;
    }
}
