/*
 * Checks new-player PvP protection. It is granted with a boss bar on a player's first join and
 * kept across restarts. It cancels hits in either direction and ends by time or through an admin.
 * The received record stops it from being granted a second time.
 */
package com.jalrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** J17 new-player protection, J18 protection admin. */
class ProtectionTest extends PluginTest {

    /**
     * Uses hasProtection rather than hasReceivedProtection, which stays true after protection
     * ends.
     */
    boolean isProtected(Player p) { return plugin.getNewPlayerProtectionManager().hasProtection(p.getUniqueId()); }

    @Test
    void firstJoinProtectsWithBossBarOnceAndAcrossRestart() throws Exception {
        start();
        Player alice = join("Alice");
        assertTrue(isProtected(alice));
        assertTrue(got(alice, "chat: JALRENIX » You have PvP protection for 10m 00s."));
        BossBar bar = alice.getBossBars().iterator().next();
        // The title counts down from 10 minutes, so it may already read 9m 59s when checked.
        assertTrue(bar.toString().matches("PvP Protection (10m 00|9m 59)s"), bar.toString());
        // ColorUtils.colorizeLegacy turns the title's & codes into § codes for BossBar#setTitle;
        // this checks the green bold prefix.
        assertTrue(bar.getTitle().startsWith("§a§l"));

        server.quit(alice);
        // Quitting removes the bar through onPlayerQuit.
        assertTrue(alice.getBossBars().isEmpty());
        restart();
        alice = join("Alice");
        assertTrue(isProtected(alice));
        // PlayerListener.onJoin calls onPlayerJoin for a player who already received protection,
        // which puts the bar back without repeating the welcome line.
        assertEquals(1, alice.getBossBars().size(), "bar back on rejoin");
        assertFalse(got(alice, "You have PvP protection"), "given once");

        console("pc protection remove Alice");
        server.quit(alice);
        restart();
        alice = join("Alice");
        // The received record survives the restart, so a removal is final.
        assertFalse(isProtected(alice), "not given again after a restart");
    }

    @Test
    void protectedVictimAndProtectedAttacker() throws Exception {
        start();
        Player alice = join("Alice");
        Player bob = join("Bob");
        // Bob is now unprotected, while Alice is still protected.
        console("pc protection remove Bob");
        server.hit(bob, alice, false);
        // Bob's hit on Alice is cancelled, Bob is told why, and he is not tagged.
        assertEquals(20, alice.getHealth());
        assertTrue(got(bob, "action bar: Alice is protected from PvP."));
        assertFalse(tagged(bob));

        server.hit(alice, bob, false);
        // Alice's own hit is cancelled too, but with remove-on-attack on in the shipped config it
        // costs her protection, so her next hit tags Bob.
        assertEquals(20, bob.getHealth(), "the protected attacker's hit is cancelled");
        assertTrue(got(alice, "your PvP protection was removed"));
        assertFalse(isProtected(alice));
        server.hit(alice, bob, false);
        assertTrue(tagged(bob));
    }

    @Test
    void protectedAttackerHitsWhenRemoveOnAttackIsOff() throws Exception {
        start("new-player-protection.remove-on-attack", false);
        Player alice = join("Alice");
        Player bob = join("Bob");
        console("pc protection remove Bob");
        server.hit(alice, bob, false);
        // With remove-on-attack off, the hit goes through (20 minus 4 is 16), and Alice stays
        // protected while also tagged.
        assertEquals(16, bob.getHealth());
        assertTrue(isProtected(alice) && tagged(alice));
    }

    @Test
    void protectionExpires() throws Exception {
        // A duration of 1 pairs with the 1100 ms sleep below.
        start("new-player-protection.duration", 1);
        Player alice = join("Alice");
        sleep(1100);
        // The expiry is noticed by the ticks run after the end time has passed.
        server.ticks(20);
        assertTrue(got(alice, "chat: JALRENIX » Your PvP protection has expired."));
        assertTrue(alice.getBossBars().isEmpty());
        assertFalse(isProtected(alice));
    }

    @Test
    void adminRemovesAllAndShowsStatus() throws Exception {
        start();
        Player alice = join("Alice");
        join("Bob");
        join("Carol");
        assertTrue(console("pc protection status Alice").contains("Alice has PvP protection."));
        assertTrue(console("pc protection remove Alice").contains("Removed the PvP protection of Alice."));
        assertTrue(got(alice, "An admin removed your PvP protection."));
        assertTrue(console("pc protection remove Alice").contains("Alice is not protected."));
        assertTrue(as(alice, "pc protection status").contains("You do not have permission"));
        assertTrue(console("pc protection status Alice").contains("Alice has no PvP protection."));
        // Alice was already removed, so only Bob and Carol are left to count.
        assertTrue(console("pc protection removeall").contains("Removed the PvP protection of 2 players."));
        // With no subcommand, the usage line is shown.
        assertTrue(console("pc protection").contains("Usage: /pc protection <remove <player>|removeall|status [player]>"));
    }
}
