/*
 * Covers enabling, disabling and reloading the plugin. The checks cover the files written to the
 * plugin folder, command and listener registration, and the metrics set-up. They also check that
 * repeating tasks stop on disable and that /pc reload re-reads settings, messages and the region.
 */
package com.jalrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** J1 start and stop, J7 reload, J22 metrics. */
class LifecycleTest extends PluginTest {

    @Test
    void startWritesFilesKeepsEditsRegistersAndStopEndsTimers() throws Exception {
        // Written before the first start, so the assertion below shows an existing messages.yml is
        // kept rather than replaced by the shipped one.
        Files.writeString(file("messages.yml").toPath(), "prefix: '[Edited]'\n");
        start();
        assertTrue(file("config.yml").exists());
        assertEquals("[Edited]", YamlConfiguration.loadConfiguration(file("messages.yml")).getString("prefix"));
        assertTrue(server.output().contains("    |  _ \\  / ___|   JalreNix v1.0.0"));
        assertNotNull(plugin.getCommand("jalrenix"));
        assertTrue(console("pc info").contains("Version   » 1.0.0"));

        Player alice = join("Alice");
        Player bob = join("Bob");
        // Both players are new and protected; removing protection lets the hit land and tag.
        console("pc protection removeall");
        server.hit(alice, bob, false);
        assertTrue(tagged(bob), "listeners registered");
        server.stop();
        // Counted after stop: 40 more ticks must add nothing, so the repeating action-bar task was
        // cancelled.
        int before = bob.received().size();
        server.ticks(40);
        assertEquals(before, bob.received().size(), "no action bar after stop");
        assertTrue(server.output().contains("[INFO] [JalreNix] JalreNix disabled."));
        // The received section is written on disable; ProtectionTest relies on it to give
        // protection only once across restarts.
        assertTrue(YamlConfiguration.loadConfiguration(file("protection.yml")).isConfigurationSection("received"));
    }

    @Test
    void enablingSetsUpMetrics() throws Exception {
        start();
        // bStats keeps its own config under plugins/bStats; a serverUuid there shows metrics were
        // set up, and the absence of SEVERE lines shows the set-up raised no error.
        YamlConfiguration bstats = YamlConfiguration.loadConfiguration(dir.resolve("plugins/bStats/config.yml").toFile());
        assertTrue(bstats.isSet("serverUuid"));
        assertFalse(server.output().stream().anyMatch(l -> l.contains("SEVERE")));
    }

    @Test
    void reloadRereadsConfigMessagesAndRegion() throws Exception {
        startFighting();
        Player alice = join("Alice");
        Player bob = join("Bob");
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file("config.yml"));
        cfg.set("combat.timer", 30);
        // Sets the action bar to refresh every 40 ticks.
        cfg.set("action-bar.update-interval", 40);
        cfg.set("spawn-region.enabled", true);
        cfg.set("spawn-region.configured", true);
        cfg.set("spawn-region.min-x", 100);
        cfg.set("spawn-region.max-x", 110);
        cfg.save(file("config.yml"));
        YamlConfiguration msgs = YamlConfiguration.loadConfiguration(file("messages.yml"));
        msgs.set("combat.tagged", "Fight {player}!");
        msgs.save(file("messages.yml"));

        // Reload must pick up all three edits made on disk above.
        assertTrue(console("pc reload").contains("Configuration reloaded."));
        String info = console("pc info");
        assertTrue(info.contains("Timer     » 30s"));
        assertTrue(info.contains("Region    » active"));

        server.hit(alice, bob, false);
        // The edited tagged message replaces the shipped one and fills {player} with Bob.
        assertTrue(got(alice, "chat: Fight Bob!"));
        server.tick();
        assertTrue(got(alice, "action bar: Combat: 30s"));
        // Counted after the first bar; had the earlier task survived the reload, the next 39 ticks
        // would bring more bars.
        int bars = (int) count(alice, "action bar:");
        server.ticks(39);
        assertEquals(bars, count(alice, "action bar:"), "bars every 40 ticks, from one timer");
    }
}
