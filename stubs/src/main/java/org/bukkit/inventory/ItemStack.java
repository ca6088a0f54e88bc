// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public boolean hasItemMeta() { return meta != null; }
    public ItemMeta getItemMeta() { return meta != null ? meta : new ItemMeta(); }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta; return true; }

    @Override
    public String toString() { return amount + " x " + type + (meta != null ? " " + meta : ""); }
}
