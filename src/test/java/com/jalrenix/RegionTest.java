/*
 * Checks the spawn region, from picking corners by wand or command and saving them to config.yml
 * to what it enforces. The enforced rules are no PvP with either side inside, no walking or
 * teleporting in while tagged, a push back at the edge and reversed knock-back near it. A red
 * glass wall is also sent only to tagged players. Players stand at y 64, inside the region's
 * 0..100 height, so only x and z decide.
 */
package com.jalrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** J19 region setup, J20 spawn protection, J21 boundary wall. */
class RegionTest extends PluginTest {

    /** The region x 0..10, y 0..100, z 0..10 in "world". */
    void startWithRegion() throws Exception {
        // min and max are given already sorted, as SpawnRegion expects.
        startFighting("spawn-region.enabled", true, "spawn-region.configured", true, "spawn-region.world", "world",
                "spawn-region.min-x", 0, "spawn-region.min-y", 0, "spawn-region.min-z", 0,
                "spawn-region.max-x", 10, "spawn-region.max-y", 100, "spawn-region.max-z", 10);
    }

    /**
     * Moves the player after the join, since every region check goes by location.
     */
    Player joinAt(String name, double x, double z) {
        Player p = join(name);
        p.setLocation(at(x, 64, z));
        return p;
    }

    @Test
    void wandAndCommandsSelectSaveShowAndClearTheRegion() throws Exception {
        start();
        server.op("Admin");
        Player admin = join("Admin");
        // The console has no position to take, and pos2 needs pos1 first.
        assertTrue(console("pc region pos1").contains("Only a player"));
        assertTrue(as(admin, "pc region pos2").contains("Set pos1 first."));
        as(admin, "pc region wand");
        assertTrue(plugin.getSpawnProtectionManager().isWand(admin.getInventory().getItemInMainHand()));

        // true is a left click for pos1 and false a right click for pos2, as RegionListener maps
        // them.
        server.click(admin, true, 10, 70, 10);
        assertTrue(got(admin, "chat: JALRENIX » Pos1 set to 10, 70, 10 (world)"));
        server.click(admin, false, 0, 60, 0);
        // The corners are given max first; the saved min-x of 0 shows they are sorted on save, and
        // the default of -1 tells a missing key apart from 0.
        assertTrue(got(admin, "Spawn region saved from 10, 70, 10 to 0, 60, 0."));
        assertEquals(0.0, YamlConfiguration.loadConfiguration(file("config.yml")).getDouble("spawn-region.min-x", -1));

        restart();
        server.op("Admin");
        admin = join("Admin");
        String info = as(admin, "pc region info");
        assertTrue(info.contains("State » active"));
        assertTrue(info.contains("Min » 0, 60, 0"));
        assertTrue(info.contains("Max » 10, 70, 10"));
        // SpawnRegion counts blocks from floor(min) to floor(max) inclusive, so 0 to 10 gives 11
        // on each axis.
        assertTrue(info.contains("Size » 11 x 11 x 11"));

        assertTrue(as(admin, "pc region clear").contains("Spawn region cleared."));
        // After a reload the region still reads disabled, so clear wrote config.yml and not only
        // memory.
        console("pc reload");
        assertTrue(as(admin, "pc region").contains("State » disabled"));
    }

    @Test
    void cornersInOtherWorldsRefusedAndWandNeedsPermission() throws Exception {
        start();
        server.op("Admin");
        Player admin = join("Admin");
        Player bob = join("Bob");
        as(admin, "pc region pos1");
        // pos1 was taken at Admin's spot in world; pos2 is taken in nether.
        admin.setLocation(new Location(server.world("nether"), 5, 64, 5));
        String reply = as(admin, "pc region pos2");
        assertTrue(reply.contains("Both corners must be in the same world."));
        assertFalse(plugin.getSpawnProtectionManager().isRegionConfigured());

        bob.getInventory().addItem(plugin.getSpawnProtectionManager().createWand());
        // Bob holds a real wand but lacks jalrenix.region, so RegionListener ignores the click.
        server.click(bob, true, 1, 2, 3);
        assertFalse(got(bob, "Pos1"));
        // An ordinary blaze rod is not taken for a wand.
        assertFalse(plugin.getSpawnProtectionManager().isWand(new ItemStack(Material.BLAZE_ROD)));
    }

    @Test
    void pvpBlockedWhenEitherSideIsInside() throws Exception {
        startWithRegion();
        Player alice = joinAt("Alice", 5, 5);
        Player bob = joinAt("Bob", -3, 5);
        server.hit(bob, alice, false);
        server.hit(alice, bob, false);
        // A total health of 40 means neither hit did damage, whichever side stood inside.
        assertEquals(20, alice.getHealth() + bob.getHealth() - 20);
        assertTrue(got(bob, "action bar: PvP is disabled in the spawn region."));
        assertFalse(tagged(alice) || tagged(bob));
    }

    @Test
    void taggedPlayerCannotWalkOrTeleportInUnlessBypassed() throws Exception {
        startWithRegion();
        server.op("Admin");
        Player bob = joinAt("Bob", -2, 5);
        Player admin = joinAt("Admin", -2, 5);
        // Untagged, Bob may walk in; he is put back outside before the tag.
        assertTrue(server.move(bob, at(1, 64, 5)), "not tagged");
        bob.setLocation(at(-2, 64, 5));
        console("pc tag Bob");
        // x 0 is min-x and contains is inclusive, so stepping onto it counts as entering.
        assertFalse(server.move(bob, at(0, 64, 5)));
        assertEquals(-2, bob.getLocation().getX());
        assertTrue(got(bob, "action bar: You cannot enter spawn in combat! 15s left."));
        server.tick();
        // The push comes a tick later and points away along the side crossed: -1.5 on x with a
        // small lift of 0.15.
        assertEquals("(-1.50, 0.15, 0.00)", bob.getVelocity().toString());

        // A teleport into the region is refused too, with a chat line instead of an action bar.
        assertFalse(server.teleport(bob, at(5, 64, 5)));
        assertTrue(got(bob, "chat: You cannot enter spawn in combat!"));
        console("pc tag Admin");
        // Admin is an op and so may enter while tagged.
        assertTrue(server.move(admin, at(5, 64, 5)));
    }

    @Test
    void pushOutPointsAwayFromTheNearSide() throws Exception {
        startWithRegion();
        Player bob = join("Bob");
        console("pc tag Bob");
        // Each row is a start x,z and a target x,z, entering from below min-x, above max-x, below
        // min-z and above max-z; the expected push points back out through the same side.
        double[][] fromTo = {{-1, 5, 0, 5}, {11, 5, 10, 5}, {5, -1, 5, 0}, {5, 11, 5, 10}};
        String[] push = {"(-1.50, 0.15, 0.00)", "(1.50, 0.15, 0.00)", "(0.00, 0.15, -1.50)", "(0.00, 0.15, 1.50)"};
        for (int i = 0; i < 4; i++) {
            bob.setLocation(at(fromTo[i][0], 64, fromTo[i][1]));
            assertFalse(server.move(bob, at(fromTo[i][2], 64, fromTo[i][3])));
            server.tick();
            assertEquals(push[i], bob.getVelocity().toString());
        }
        // 10.5 is past max-x 10, so contains places it outside and the move is allowed.
        assertTrue(server.move(bob, at(10.5, 64, 5)), "past max is outside");
    }

    @Test
    void knockBackTowardTheRegionIsReversed() throws Exception {
        startWithRegion();
        Player bob = joinAt("Bob", -2, 5);
        Player carol = joinAt("Carol", -4, 5);
        // Carol at x -4 hits Bob at -2, knocking him toward the region.
        server.hit(carol, bob, false);
        assertTrue(bob.getVelocity().getX() > 0);
        server.tick();
        // After a tick that knock-back is turned round to -0.4 on x, with y set to 0.36.
        assertEquals(-0.4, bob.getVelocity().getX(), 1e-9);
        assertEquals(0.36, bob.getVelocity().getY(), 1e-9);
        // About 30 blocks from the edge, the same knock-back of 0.4 is left as it is.
        bob.setLocation(at(-30, 64, 5));
        carol.setLocation(at(-32, 64, 5));
        server.hit(carol, bob, false);
        server.tick();
        assertEquals(0.4, bob.getVelocity().getX(), 1e-9, "far away: kept");
    }

    @Test
    void wallShownToTheTaggedPlayerAloneAndTakenBack() throws Exception {
        startWithRegion();
        Player bob = joinAt("Bob", -3, 5);
        Player alice = joinAt("Alice", -3, 5);
        console("pc tag Bob");
        server.ticks(6);
        // Six ticks give the wall task time to run. Bob gets 45 blocks on the x 0 face: 9 columns
        // for z 1..9 times 5 rows for y 63..67 around his height. Alice, untagged, gets none.
        assertEquals(45, count(bob, "block: 0 "), "9 columns z 1..9, y 63..67");
        assertTrue(got(bob, "block: 0 63 1 RED_STAINED_GLASS"));
        assertTrue(got(bob, "block: 0 67 9 RED_STAINED_GLASS"));
        assertFalse(got(alice, "block:"));

        // Walking far off sends the same 45 positions back as AIR.
        server.move(bob, at(-20, 64, 5));
        server.ticks(6);
        assertEquals(45, count(bob, "AIR"));
        server.move(bob, at(-3, 64, 5));
        server.ticks(6);
        // Untagging takes the wall back too, making 90 AIR lines in all.
        console("pc untag Bob");
        server.ticks(6);
        assertEquals(90, count(bob, "AIR"));

        console("pc tag Bob");
        server.ticks(6);
        server.op("Bob");
        // Clearing the region removes the wall at once, adding a third 45 for 135.
        as(bob, "pc region clear");
        assertEquals(135, count(bob, "AIR"));
    }
}
