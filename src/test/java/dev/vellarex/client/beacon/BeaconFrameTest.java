/*
 * Checks how the Corrupted Beacon is drawn, in a world from armed() with a zombie in the beam's
 * path. The beam test holds the channel and counts the vertices of each beam layer, then reads
 * where the nearest flare sits. The held-model test compares the third-person grip, the channel
 * arm pose, and first-person hands. The last test ticks until the beam damages the zombie and
 * checks that the mob's white overlay lasts two frames.
 */
package dev.vellarex.client.beacon;

import static dev.vellarex.TestWorld.printed;
import static dev.vellarex.client.FrameLog.vertices;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;
import dev.vellarex.client.FrameLog;

import java.util.List;

import org.junit.jupiter.api.Test;

class BeaconFrameTest {
    /**
     * The Beacon's model texture; it is matched with and without the "hand " prefix to tell the
     * world model from the first-person one.
     */
    private static final String CORE = "entity_translucent(dungeons_totems:textures/effect/beacon_core.png)";
    /**
     * The white overlay drawn on a mob the beam hits.
     */
    private static final String WHITE = "entity_translucent_emissive(dungeons_totems:textures/effect/beacon_white.png)";

    /** A player with the Beacon and 20 souls, a zombie 5.5 blocks ahead in its aim. */
    private static TestWorld armed() {
        TestWorld world = new TestWorld();
        world.killZombies(4);
        // The aim goes to 1.2 blocks up the zombie so the beam meets its body.
        world.run("give dungeons_totems:corrupted_beacon", "summon minecraft:zombie 0.5 0 6", "look 0.5 1.2 6");
        return world;
    }

    @Test
    void channelDrawsItsBeamAndFlaresAtTheMobItHits() {
        TestWorld world = armed();
        // Holding use for 25 ticks is enough for the beam to damage the zombie.
        List<String> log = world.run("use 25 hold", "frame first");
        assertTrue(printed(log, "[damage] minecraft:zombie"));
        // The dark layer draws 4 vertices and the shell 8, a fixed count of quads for each.
        assertEquals(4, vertices(log, "beacon_dark("));
        assertEquals(8, vertices(log, "beacon_shell("));
        assertTrue(vertices(log, "beacon_white(") > 0);
        assertTrue(vertices(log, "beacon_energy(") > 0);
        // The nearest flare is the one at the zombie, just before its box (z 5.7).
        String flare = log.stream().filter(l -> l.startsWith("[draw] beacon_flare(")).findFirst().orElseThrow();
        // The flare's lower z bound is parsed and must be 5.6 to within 0.1.
        assertEquals(5.6, Double.parseDouble(flare.replaceAll(".* z (-?[\\d.]+)\\.\\..*", "$1")), 0.1);
    }

    @Test
    void heldBeaconSitsAtTheGripInThirdPersonAndInTheHandsInFirstPerson() {
        TestWorld world = armed();
        List<String> held = world.run("frame third");
        // Held and idle, the model draws 24 vertices with the right arm in the plain ITEM pose.
        assertEquals(24, vertices(held, CORE));
        assertTrue(printed(held, "arms right ITEM"));

        List<String> third = world.run("use 25 hold", "frame third");
        assertTrue(printed(third, "arms right DUNGEONS_TOTEMS_BEACON_CHANNEL"));
        // Only the model at the grip: the channel hand's item draws nothing.
        assertEquals(24, vertices(third, CORE));
        // While channelling, the model sits at the grip with its y centre at about 1.1.
        assertEquals(1.1, FrameLog.centre(third, CORE, 'y'), 0.1);

        List<String> first = world.run("frame first");
        // In first person the vanilla main-hand render is cancelled. The arms draw 48 vertices and
        // the model draws 24 as part of the hand, with none in the world.
        assertTrue(printed(first, "hand main_hand: cancelled"));
        assertEquals(48, vertices(first, "hand entity_solid(minecraft:textures/entity/player/wide/steve.png)"));
        assertEquals(24, vertices(first, "hand " + CORE));
        assertEquals(0, vertices(first, CORE));
    }

    @Test
    void mobTheBeamHitsIsDrawnWhiteForTwoTicks() {
        TestWorld world = armed();
        world.run("use 1 hold");
        // Ticks one at a time, at most 40 times, until the beam's damage line appears, so the next
        // frame is taken on the tick of the hit.
        for (int tick = 0; tick < 40 && !printed(world.run("tick 1"), "[damage] minecraft:zombie"); tick++) { }
        // The overlay shows on the hit tick and the tick after it, and is gone on the second tick
        // after.
        assertTrue(vertices(world.run("frame first"), WHITE) > 0);
        assertTrue(vertices(world.run("tick 1", "frame first"), WHITE) > 0);
        assertEquals(0, vertices(world.run("tick 1", "frame first"), WHITE));
    }
}
