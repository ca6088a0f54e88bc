// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.projectiles;

/** What can shoot a projectile. */
public interface ProjectileSource {
}
