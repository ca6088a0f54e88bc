// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.enchantments;

public class Enchantment {
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");

    private final String key;

    private Enchantment(String key) { this.key = key; }

    @Override
    public String toString() { return key; }
}
