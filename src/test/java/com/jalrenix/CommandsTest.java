/*
 * Checks each /pc subcommand's replies and effects, sent from the console or typed by a player.
 * Replies are read from the console output or the player's received lines. start() leaves
 * new-player protection on where no hit is needed, and startFighting is used where tags matter.
 */
package com.jalrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** J2 help, J3 tag, J4 untag, J5 status, J6 toggle, J8 info, J9 tab completion. */
class CommandsTest extends PluginTest {

    @Test
    void helpShowsAdminLinesByPermission() throws Exception {
        start();
        Player bob = join("Bob");
        // op grants the admin permissions, so Admin's help gains the tag and reload lines that
        // Bob's lacks.
        server.op("Admin");
        Player admin = join("Admin");
        String plain = as(bob, "pc");
        assertTrue(plain.contains("/pc status [player]"));
        assertFalse(plain.contains("tag <p1>"));
        // Bare /pc prints the same help as /pc help.
        assertEquals(plain, as(bob, "pc help"));
        // The help lines use the label typed, so /jalrenix help shows /jalrenix tag.
        String full = as(admin, "jalrenix help");
        assertTrue(full.contains("/jalrenix tag <p1> [p2]"));
        assertTrue(full.contains("reload"));
        assertTrue(as(bob, "pc nonsense").contains("Unknown subcommand. Type /pc help."));
    }

    @Test
    void tagOneOrTwoPlayersAndItsReplies() throws Exception {
        startFighting();
        Player alice = join("Alice");
        Player bob = join("Bob");
        assertTrue(console("pc tag Alice").contains("Tagged Alice in combat."));
        assertTrue(tagged(alice));
        // A single-name tag is solo, with no opponent.
        assertEquals(null, plugin.getCombatManager().getCombatData(alice).getOpponentUUID());
        // ali and bo resolve to Alice and Bob, so partial names match, and tagging both pairs them
        // as each other's opponent.
        assertTrue(console("pc tag ali bo").contains("Tagged Alice and Bob in combat."));
        assertEquals(alice.getUniqueId(), plugin.getCombatManager().getCombatData(bob).getOpponentUUID());
        assertTrue(console("pc tag").contains("Usage: /pc tag <player1> [player2]"));
        assertTrue(console("pc tag Alice Zed").contains("Player Zed is not online."));
        // Bob is not an op, so tagging is refused.
        assertTrue(as(bob, "pc tag Alice").contains("You do not have permission"));
    }

    @Test
    void untagEndsCombatOrSaysNotInCombat() throws Exception {
        startFighting();
        Player alice = join("Alice");
        console("pc tag Alice");
        assertTrue(console("pc untag Alice").contains("Removed Alice from combat."));
        assertFalse(tagged(alice));
        assertFalse(alice.isGlowing());
        assertTrue(got(alice, "chat: JALRENIX » You are no longer in combat."));
        assertTrue(console("pc untag Alice").contains("Alice is not in combat."));
    }

    @Test
    void statusOfSelfOthersAndOfflineOpponent() throws Exception {
        startFighting();
        Player alice = join("Alice");
        Player bob = join("Bob");
        join("Carol");
        assertTrue(as(alice, "pc status").contains("Alice is not in combat."));
        // The 15s comes from the shipped 15-second timer.
        console("pc tag Alice Bob");
        assertTrue(as(alice, "pc status").contains("Alice is in combat with Bob - 15s left."));
        // Looking up another player needs a permission Alice lacks, and the console has no self to
        // show.
        assertTrue(as(alice, "pc status Bob").contains("You do not have permission"));
        assertTrue(console("pc status").contains("Only a player can do that here"));
        // Bob is re-tagged with Carol before quitting; Alice's tag still names Bob and then
        // reports him as offline.
        console("pc tag Bob Carol");
        server.quit(bob);
        assertTrue(console("pc status Alice").contains("in combat with Bob (offline) - 15s left."));
        console("pc tag Carol");
        // A solo tag shows none as the opponent.
        assertTrue(console("pc status Carol").contains("in combat with none"));
    }

    @Test
    void toggleSwitchesTaggedLinesOffAndOn() throws Exception {
        startFighting();
        Player alice = join("Alice");
        Player bob = join("Bob");
        // The toggle is per player; Alice turns her combat lines off before being hit.
        assertTrue(as(alice, "pc toggle").contains("Combat chat notifications disabled."));
        server.hit(bob, alice, false);
        assertFalse(got(alice, "attacked by"));
        // Bob kept his lines on and still gets his own.
        assertTrue(got(bob, "You are in combat with Alice"));
        assertTrue(as(alice, "pc toggle").contains("notifications enabled"));
        // Both are untagged first, because a hit on already tagged players only refreshes and
        // sends no lines.
        console("pc untag Alice");
        console("pc untag Bob");
        server.hit(bob, alice, false);
        assertTrue(got(alice, "You were attacked by Bob"));
    }

    @Test
    void infoShowsCountsAndRegion() throws Exception {
        start();
        join("Alice");
        join("Bob");
        console("pc tag Alice");
        String info = console("pc info");
        assertTrue(info.contains("Timer     » 15s"));
        // Only Alice is tagged; both players count as protected because start() keeps new-player
        // protection on and each joined for the first time.
        assertTrue(info.contains("Active    » 1 tagged"));
        assertTrue(info.contains("Protected » 2 players"));
        // No region is configured in the shipped config.
        assertTrue(info.contains("Region    » disabled"));
    }

    @Test
    void tabCompletesByPermissionAndPrefix() throws Exception {
        start();
        Player bob = join("Bob");
        join("Alice");
        // Bob, without op, sees only the four player subcommands.
        assertEquals(List.of("help", "status", "info", "toggle"), server.tabComplete(bob, "pc "));
        // The prefix RE matches regardless of case, giving the console both reload and region.
        assertEquals(List.of("reload", "region"), server.tabComplete(server.getConsoleSender(), "pc RE"));
        // Second-level words are completed too, filtered by what is typed.
        assertEquals(List.of("pos1", "pos2", "wand", "clear", "info"), server.tabComplete(bob, "pc region "));
        assertEquals(List.of("remove", "removeall"), server.tabComplete(bob, "pc protection rem"));
        // Player names are matched by prefix, ignoring case.
        assertEquals(List.of("Alice"), server.tabComplete(bob, "pc protection status a"));
        // An empty last word lists every online player in join order.
        assertEquals(List.of("Bob", "Alice"), server.tabComplete(bob, "pc tag Alice "));
        // info takes no argument, so nothing is offered.
        assertEquals(List.of(), server.tabComplete(bob, "pc info x"));
    }
}
