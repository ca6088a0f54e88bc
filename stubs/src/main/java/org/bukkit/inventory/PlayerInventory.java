// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

/** 36 storage slots (slot 0 held in the main hand), four armour slots (boots first) and the off-hand. */
public class PlayerInventory {
    private final ItemStack[] storage = new ItemStack[36];
    private final ItemStack[] armor = new ItemStack[4];
    private ItemStack offHand;

    public ItemStack[] getStorageContents() { return storage.clone(); }
    public ItemStack[] getArmorContents() { return armor.clone(); }
    public ItemStack getItemInMainHand() { return orAir(storage[0]); }
    public ItemStack getItemInOffHand() { return orAir(offHand); }

    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            for (int i = 0; i < storage.length; i++) {
                if (storage[i] == null) { storage[i] = item; break; }
            }
        }
    }

    /** What a player does after a give: armour goes on and a shield into the off-hand, where that slot is empty. */
    public void equipOrAdd(ItemStack item) {
        int slot = item.getType().equipSlot;
        if (slot >= 0 && slot < 4 && armor[slot] == null) armor[slot] = item;
        else if (slot == 4 && offHand == null) offHand = item;
        else addItem(item);
    }

    public void clear() {
        Arrays.fill(storage, null);
        Arrays.fill(armor, null);
        offHand = null;
    }

    private static ItemStack orAir(ItemStack item) { return item != null ? item : new ItemStack(Material.AIR); }

    @Override
    public String toString() {
        return "storage " + Arrays.stream(storage).filter(i -> i != null).toList()
                + ", armour " + Arrays.stream(armor).filter(i -> i != null).toList() + ", off-hand " + offHand;
    }
}
