// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.persistence;

/** The type of a value kept in a PersistentDataContainer; P is how it is stored, C how it is read. */
public final class PersistentDataType<P, C> {
    public static final PersistentDataType<Byte, Boolean> BOOLEAN = new PersistentDataType<>();

    private PersistentDataType() {}
}
