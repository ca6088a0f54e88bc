// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location {
    private final World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    /**
     * Gives a fresh Chunk with no position on each call in this stub, whereas Bukkit returns the
     * world's chunk that holds this location.
     */
    public Chunk getChunk() { return new Chunk(); }
    public Block getBlock() { return new Block(world, getBlockX(), getBlockY(), getBlockZ()); }

    public Location add(Vector v) { x += v.getX(); y += v.getY(); z += v.getZ(); return this; }

    /** The unit vector the yaw and pitch face, yaw 0 facing +z. */
    public Vector getDirection() {
        double rotX = Math.toRadians(yaw), rotY = Math.toRadians(pitch), xz = Math.cos(rotY);
        return new Vector(-xz * Math.sin(rotX), -Math.sin(rotY), xz * Math.cos(rotX));
    }

    @Override
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    @Override
    public String toString() { return String.format("%s %.1f %.1f %.1f", world == null ? "?" : world.getName(), x, y, z); }
}
