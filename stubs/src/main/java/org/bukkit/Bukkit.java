// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/** The static door to the one running stand-in Server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID uuid) { return server.getPlayer(uuid); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static OfflinePlayer getOfflinePlayer(UUID uuid) { return server.getOfflinePlayer(uuid); }
    public static int broadcast(Component message) { return server.broadcast(message); }
    public static BossBar createBossBar(String title, BarColor color, BarStyle style) { return new BossBar(title, color, style); }
    /**
     * Always false in this stub, unlike Bukkit, which reports whether the server runs in online
     * mode.
     */
    public static boolean getOnlineMode() { return false; }
    public static String getVersion() { return server.getVersion(); }
    public static String getName() { return server.getName(); }
}
