// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit;

import java.util.UUID;

/** A player the server has seen; the name is null for one it never saw. */
public class OfflinePlayer {
    private final UUID uuid;
    private final String name;

    public OfflinePlayer(UUID uuid, String name) { this.uuid = uuid; this.name = name; }
    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
}
