// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.entity;

public class EnderPearl extends Projectile {
    public EnderPearl(Player shooter) { super(shooter); }
}
