// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit;

import org.bukkit.block.data.BlockData;

/** The materials the plug-in and the console verbs use; the slot is where give equips it (-1 none, 0-3 armour, 4 off-hand). */
public enum Material {
    AIR, RED_STAINED_GLASS, BLAZE_ROD, ENDER_PEARL, DIAMOND_SWORD,
    DIAMOND_BOOTS(0), DIAMOND_LEGGINGS(1), DIAMOND_CHESTPLATE(2), ELYTRA(2), DIAMOND_HELMET(3), SHIELD(4);

    public final int equipSlot;

    Material() { this(-1); }
    Material(int equipSlot) { this.equipSlot = equipSlot; }

    public BlockData createBlockData() { return new BlockData(this); }
}
