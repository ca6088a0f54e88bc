// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.projectiles.ProjectileSource;

/** A projectile, such as an arrow, shot by a player. */
public class Projectile extends Entity {
    private final ProjectileSource shooter;

    public Projectile(Player shooter) { super(UUID.randomUUID(), shooter.getLocation()); this.shooter = shooter; }
    public ProjectileSource getShooter() { return shooter; }
}
