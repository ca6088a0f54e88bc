package com.jalrenix;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs JalreNix on the stand-in server, loaded from its own plugin.yml as the server loads it. */
abstract class PluginTest {

    @TempDir Path dir;
    Server server;
    JalreNix plugin;

    /** Starts with the shipped config.yml, changed at the given path / value pairs. */
    void start(Object... settings) throws Exception {
        if (settings.length > 0) {
            YamlConfiguration yml = new YamlConfiguration();
            try (InputStream in = JalreNix.class.getResourceAsStream("/config.yml")) {
                yml.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            for (int i = 0; i < settings.length; i += 2) yml.set((String) settings[i], settings[i + 1]);
            yml.save(file("config.yml"));
        }
        restart();
    }

    /** Most fights need players without new-player protection. */
    void startFighting(Object... settings) throws Exception {
        Object[] all = new Object[settings.length + 2];
        all[0] = "new-player-protection.enabled";
        all[1] = false;
        System.arraycopy(settings, 0, all, 2, settings.length);
        start(all);
    }

    /** Stops the running server, if any, and starts a new one on the same folder. */
    void restart() throws Exception {
        if (server != null) server.stop();
        server = new Server(dir.toFile());
        plugin = (JalreNix) server.load(JalreNix.class.getClassLoader());
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
    }

    File file(String name) {
        File f = dir.resolve("plugins/JalreNix/" + name).toFile();
        f.getParentFile().mkdirs();
        return f;
    }

    Player join(String name) { return server.join(name); }

    /** The console's lines from a console command. */
    String console(String line) {
        int from = server.output().size();
        server.dispatchCommand(server.getConsoleSender(), line);
        return String.join("\n", server.output().subList(from, server.output().size()));
    }

    /** The player's lines from what they type. */
    String as(Player p, String line) {
        int from = p.received().size();
        server.chat(p, line);
        return String.join("\n", p.received().subList(from, p.received().size()));
    }

    static long count(Player p, String text) {
        return p.received().stream().filter(l -> l.contains(text)).count();
    }

    static boolean got(Player p, String text) { return count(p, text) > 0; }

    static List<String> since(Player p, int from) { return p.received().subList(from, p.received().size()); }

    Location at(double x, double y, double z) { return new Location(server.world("world"), x, y, z); }

    boolean tagged(Player p) { return plugin.getCombatManager().isInCombat(p); }

    static void sleep(long millis) throws InterruptedException { Thread.sleep(millis); }
}
