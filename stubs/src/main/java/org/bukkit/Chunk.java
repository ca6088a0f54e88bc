// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit;

/** Every chunk of the stand-in is loaded. */
public class Chunk {
    public boolean isLoaded() { return true; }
}
