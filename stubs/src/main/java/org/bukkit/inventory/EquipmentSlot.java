// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
