// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID uuid;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);

    public Entity(UUID uuid, Location location) { this.uuid = uuid; this.location = location.clone(); }

    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }

    /** The stand-in server moves the entity here, once the plug-ins let the move happen. */
    public void setLocation(Location location) { this.location = location.clone(); }
}
