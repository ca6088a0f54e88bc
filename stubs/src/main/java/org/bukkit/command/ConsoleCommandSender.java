// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;

/** The server console: it holds every permission and prints what it is sent. */
public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(Component message) {
        Bukkit.getServer().print(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public boolean hasPermission(String permission) { return true; }

    @Override
    public String getName() { return "CONSOLE"; }
}
