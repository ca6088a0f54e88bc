// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(), key); }
}
