// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit;

/** A player the server has seen; the name is null for one it never saw. */
public class OfflinePlayer {
    private final String name;

    public OfflinePlayer(String name) { this.name = name; }
    public String getName() { return name; }
}
