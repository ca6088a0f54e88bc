// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) { this.name = name; }
    public String getName() { return name; }
}
