// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** Marks a plug-in keeps on an item, by key; the stand-in keeps the type of each, which is all that is read. */
public class PersistentDataContainer {
    private final Map<NamespacedKey, PersistentDataType<?, ?>> types = new HashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        types.put(key, type);
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return types.get(key) == type;
    }
}
