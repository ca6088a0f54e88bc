/*
 * Exercises the combat tag end to end on a running server. Each test starts the plugin, usually
 * with new-player protection off so hits land, then joins players and drives hits, kills, quits,
 * ticks and typed commands. It then checks the lines each player received, the console output and
 * the CombatManager state. Tags end by wall-clock time, so tests that need an expiry sleep past it
 * and then tick, letting the repeating tasks see it.
 */
package com.jalrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** J10 tag, J11 expiry, J12 action bar, J13 combat logging, J14 death, J15 blocked commands, J16 mechanics. */
class CombatTest extends PluginTest {

    @Test
    void hitTagsBothOnceAndRefreshSendsNoNewLines() throws Exception {
        // startFighting turns off new-player protection; without that, the hit would be cancelled
        // and nobody would be tagged.
        startFighting();
        Player alice = join("Alice");
        Player bob = join("Bob");
        // Set before the hit so the assertion below shows that being tagged takes flight away.
        alice.setFlying(true);
        server.hit(alice, bob, false);
        assertTrue(tagged(alice) && tagged(bob));
        assertTrue(alice.isGlowing() && bob.isGlowing());
        assertFalse(alice.isFlying());
        // since(alice, 0) holds everything Alice received from joining on, so this also proves the
        // join itself sent her nothing.
        assertEquals(List.of("chat: JALRENIX » You are in combat with Bob!",
                "chat: JALRENIX » Do not log out while in combat, or you will lose your items!",
                "sound: BLOCK_NOTE_BLOCK_PLING 1.0 1.0"), since(alice, 0));
        assertTrue(got(bob, "You were attacked by Alice"));

        // A repeated hit while both are tagged only refreshes the timer; comparing sizes before
        // and after proves no chat line or sound is sent for it.
        int a = alice.received().size();
        server.hit(bob, alice, true);
        assertEquals(a, alice.received().size(), "a refresh by an arrow sends nothing");
        assertEquals(bob.getUniqueId(), plugin.getCombatManager().getCombatData(alice).getOpponentUUID());
    }

    @Test
    void tagExpiresAfterTheTimer() throws Exception {
        // A one-second timer keeps the sleep short, and the untag chat line is switched on
        // explicitly here.
        startFighting("combat.timer", 1, "notifications.chat-untag-notification", true);
        Player alice = join("Alice");
        Player bob = join("Bob");
        server.hit(alice, bob, false);
        // Twenty ticks pass in almost no real time, and CombatData compares its end time with
        // System.currentTimeMillis, so the tag is still live.
        server.ticks(20);
        assertTrue(alice.isGlowing(), "not yet expired");
        // 1100 ms passes the 1000 ms end time; the next round of ticks lets the expiry check
        // remove the tag and send the untag line and sound.
        sleep(1100);
        server.ticks(20);
        assertFalse(alice.isGlowing());
        assertTrue(got(alice, "chat: JALRENIX » You are no longer in combat."));
        assertTrue(got(alice, "sound: ENTITY_EXPERIENCE_ORB_PICKUP"));
        assertEquals(0, plugin.getCombatManager().getCombatMap().size());
    }

    @Test
    void intervalModeWarnsEveryIntervalOnceModeOnlyWhenTagged() throws Exception {
        // Interval mode with an interval of 2 expects one warning per 40 ticks, 2 seconds at 20
        // ticks per second.
        startFighting("combat.leave-warning.mode", "interval", "combat.leave-warning.interval", 2);
        Player alice = join("Alice");
        Player bob = join("Bob");
        server.hit(alice, bob, false);
        assertFalse(got(alice, "Do not log out"), "no warning at the tag in interval mode");
        server.ticks(20);
        assertEquals(0, count(alice, "Do not log out"));
        // After 20 ticks no warning has come; after 40 the first, and after 80 the second.
        server.ticks(20);
        assertEquals(1, count(alice, "Do not log out"));
        server.ticks(40);
        assertEquals(2, count(alice, "Do not log out"));
    }

    @Test
    void actionBarShowsTimeBarHealthOpponentAndPearl() throws Exception {
        startFighting();
        Player alice = join("Alice");
        Player bob = join("Bob");
        server.hit(alice, bob, false);
        // The pearl starts a cooldown that the action bar lists after the combat part.
        server.pearl(alice);
        server.ticks(5);
        // Alice is at 20 health, shown as 10 hearts; Bob took a 4-damage hit, so 16 health shows
        // as 8. The 15s is the shipped timer, and the pearl reads 10s, the 200-tick in-combat
        // cooldown checked in the pearl test.
        assertTrue(got(alice, "action bar: Combat: 15s ██████████ | 10❤ vs Bob 8❤, Ender Pearl: 10s"));
        // Carol is not online yet, so this tag cannot land; the tag after her join does.
        console("pc tag Carol");
        Player carol = join("Carol");
        console("pc tag Carol");
        server.ticks(4);
        // A solo tag has no opponent, so the bar ends after the player's own hearts.
        assertTrue(got(carol, "action bar: Combat: 15s ██████████ | 10❤"));
    }

    @Test
    void barFillFollowsTimeLeft() throws Exception {
        // A 4 s timer and a bar 4 cells long make each cell one second.
        startFighting("combat.timer", 4, "action-bar.bar.length", 4);
        Player alice = join("Alice");
        console("pc tag Alice");
        // After 1.1 s about 2.9 s are left, which getRemainingSeconds rounds up to 3; the bar is
        // expected to show three filled cells of four.
        sleep(1100);
        server.ticks(4);
        assertTrue(got(alice, "action bar: Combat: 3s ███░"));
    }

    @Test
    void combatLoggerLosesItemsIsBroadcastAndDiesOnRejoin() throws Exception {
        startFighting();
        Player alice = join("Alice");
        Player bob = join("Bob");
        // Main hand, helmet slot and off-hand shield, so each kind of slot is covered.
        bob.getInventory().addItem(new ItemStack(Material.DIAMOND_SWORD));
        bob.getInventory().equipOrAdd(new ItemStack(Material.DIAMOND_HELMET));
        bob.getInventory().equipOrAdd(new ItemStack(Material.SHIELD));
        server.hit(alice, bob, false);
        // Quitting while tagged goes through handleCombatLogout from PlayerListener.onQuit.
        server.quit(bob);
        List<String> out = server.output();
        // The items drop at Bob's location, where join placed him.
        assertTrue(out.contains("[world] dropped 1 x DIAMOND_SWORD at 0 64 0"));
        assertTrue(out.contains("[world] dropped 1 x DIAMOND_HELMET at 0 64 0"));
        assertTrue(out.contains("[world] dropped 1 x SHIELD at 0 64 0"));
        // The off-hand must be emptied as well, not only the storage slots.
        assertEquals(Material.AIR, bob.getInventory().getItemInOffHand().getType());
        assertTrue(out.contains("[broadcast] JALRENIX » Bob logged out during combat and was punished!"));
        assertTrue(got(alice, "sound: ENTITY_LIGHTNING_BOLT_THUNDER"));
        // With the logger gone, his opponent's tag ends too, and Alice gets the untag line.
        assertFalse(tagged(alice));
        assertTrue(got(alice, "You are no longer in combat."));

        // PlayerListener.onJoin takes Bob out of the pending deaths and sets his health to 0.
        join("Bob");
        assertTrue(got(bob, "death: died"));
        server.quit(bob);
        // The pending entry was removed on the first rejoin, so a second rejoin does not kill him
        // again.
        join("Bob");
        assertEquals(1, count(bob, "death: died"), "killed once");
    }

    @Test
    void quitWhenNotTaggedKeepsItems() throws Exception {
        startFighting();
        Player bob = join("Bob");
        bob.getInventory().addItem(new ItemStack(Material.DIAMOND_SWORD));
        // handleCombatLogout ignores an untagged quit, so the sword stays in Bob's main hand.
        server.quit(bob);
        assertEquals(Material.DIAMOND_SWORD, bob.getInventory().getItemInMainHand().getType());
    }

    @Test
    void deathCountsStreaksAndEndsCombat() throws Exception {
        startFighting();
        Player alice = join("Alice");
        Player bob = join("Bob");
        // Three tag-then-kill rounds give Alice three kills in a row without her dying.
        for (int i = 0; i < 3; i++) {
            server.hit(alice, bob, false);
            server.kill(bob, alice);
        }
        assertTrue(server.output().contains("[broadcast] JALRENIX » Alice is on a 3 kill streak!"));
        assertFalse(tagged(alice) || tagged(bob));
        assertTrue(got(alice, "You are no longer in combat."));

        // Bob kills Alice: her streak resets to 0 and his starts at 1.
        server.hit(bob, alice, false);
        server.kill(alice, bob);
        assertEquals(0, plugin.getCombatManager().getKillstreak(alice.getUniqueId()));
        assertEquals(1, plugin.getCombatManager().getKillstreak(bob.getUniqueId()));
    }

    @Test
    void deathKeepsTagWithoutEndOnDeath() throws Exception {
        // With end-on-death off, Bob's death leaves both tags in place.
        startFighting("combat.end-on-death", false);
        Player alice = join("Alice");
        Player bob = join("Bob");
        server.hit(alice, bob, false);
        server.kill(bob, alice);
        assertTrue(tagged(alice) && tagged(bob));
    }

    @Test
    void listedCommandsBlockedByPrefixUnlessBypassed() throws Exception {
        startFighting();
        server.op("Admin");
        Player alice = join("Alice");
        Player admin = join("Admin");
        // "Unknown command" means the line went through to the server instead of being blocked;
        // spawn is blocked only while tagged.
        assertTrue(as(alice, "spawn").contains("Unknown command"), "not tagged: runs");
        server.hit(admin, alice, false);
        // HOMES 2 is blocked even in upper case and with an argument, so matching ignores case and
        // compares the start of the line; msg is not in the list.
        assertEquals("chat: JALRENIX » You cannot use that command in combat.", as(alice, "HOMES 2"));
        assertTrue(as(alice, "msg Bob hi").contains("Unknown command"));
        // The plugin's own status command still runs while tagged.
        assertTrue(as(alice, "pc status").contains("in combat with Admin"));
        // Admin is an op and so passes the block while tagged.
        assertTrue(as(admin, "spawn").contains("Unknown command"), "bypass");
    }

    @Test
    void pearlGlideAndFlightInCombat() throws Exception {
        startFighting();
        server.op("Admin");
        Player alice = join("Alice");
        Player bob = join("Bob");
        Player admin = join("Admin");
        // Outside combat the pearl keeps the usual 20-tick cooldown, read as 19 after one tick.
        server.pearl(alice);
        server.tick();
        assertEquals(19, alice.getCooldown(Material.ENDER_PEARL), "vanilla cooldown out of combat");

        server.hit(alice, bob, false);
        server.ticks(20);
        server.pearl(alice);
        server.tick();
        // In combat the cooldown is 200 ticks, 10 seconds.
        assertEquals(200, alice.getCooldown(Material.ENDER_PEARL));
        server.glide(alice);
        server.fly(alice);
        assertFalse(alice.isGliding() || alice.isFlying());
        assertTrue(got(alice, "action bar: Elytra is disabled in combat!"));
        assertTrue(got(alice, "action bar: Flight is disabled in combat!"));

        // A creative player keeps flight at the tag and may start flying again, and the op Admin
        // may glide while tagged.
        bob.setGameMode(GameMode.CREATIVE);
        bob.setFlying(true);
        server.hit(admin, bob, false);
        assertTrue(bob.isFlying(), "creative keeps flight at the tag");
        bob.setFlying(false);
        server.fly(bob);
        server.glide(admin);
        assertTrue(bob.isFlying() && admin.isGliding());
    }
}
