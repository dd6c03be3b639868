/*
 * Checks how the client draws and sounds the server's effects by running commands in a TestWorld
 * and reading the printed draw, sound and GUI lines of each frame. Most tests start from paid(),
 * which earns souls and waits until the soul orbs have finished. Each test then uses an artifact,
 * renders a first- or third-person frame, advances ticks, and renders again. Vertex counts come
 * from FrameLog.vertices and draw order from line(). Counts of zero after each wait show that
 * every effect ends by itself.
 */
package dev.vellarex.client;

import static dev.vellarex.TestWorld.printed;
import static dev.vellarex.client.FrameLog.vertices;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The server's pulses drawn by the client over their own ticks, the soul HUD and the Casting Totem's client side. */
class ClientEffectsTest {
    /**
     * The shell's render type description; it is matched bare for the model in the world and with
     * a "hand " prefix for the first-person hand.
     */
    private static final String SHELL = "entity_translucent_emissive(dungeons_totems:textures/effect/mushroom_shell.png)";

    /**
     * Returns the index of the first log line containing the text, or -1 if none, so comparing two
     * indices tells which was printed first.
     */
    private static int line(List<String> log, String text) {
        for (int i = 0; i < log.size(); i++) if (log.get(i).contains(text)) return i;
        return -1;
    }

    /** Kills paying the souls, then enough ticks for their soul orbs to be gone. */
    private static TestWorld paid(int kills) {
        TestWorld world = new TestWorld();
        world.killZombies(kills);
        // Sixty ticks is enough for the orbs to be gone: in soulOrbsFlyToTheKillerThenAreGone, 10
        // + 50 ticks ends with no orb glow.
        world.run("tick 60");
        return world;
    }

    @Test
    void windHornBandIsFlushedAtTheLastLevelStageAndFades() {
        TestWorld world = paid(2);
        List<String> log = world.run("give dungeons_totems:wind_horn", "use 5 hold", "frame first");
        assertTrue(vertices(log, "wind_horn_wave(") > 0);
        int flushed = line(log, "immediate buffer drew wind_horn_wave");
        // The wave's immediate buffer must be flushed after the after_entities stage and before
        // after_level.
        assertTrue(flushed > line(log, "stage after_entities") && flushed < line(log, "stage after_level"));
        // Twenty-eight ticks later the band draws no vertices.
        assertEquals(0, vertices(world.run("tick 28", "frame first"), "wind_horn_wave("));
    }

    @Test
    void harvesterDomeThenSoulFlightsWithTheScatterAtAge13() {
        TestWorld world = paid(3);
        world.run("give dungeons_totems:harvester", "summon minecraft:zombie 3 0 0");
        // The blast frame shows both the white dome and the soul glows at once.
        List<String> blast = world.run("use", "frame first");
        assertTrue(vertices(blast, "harvester_white(") > 0);
        assertTrue(vertices(blast, "soul_glow(") > 0);
        // Thirteen ticks after the blast the scatter sound plays, the white dome is gone, and the
        // face flights are drawn.
        List<String> flights = world.run("tick 13", "frame first");
        assertTrue(printed(flights, "[client sound] dungeons_totems:harvester_scatter"));
        assertEquals(0, vertices(flights, "harvester_white("));
        assertTrue(vertices(flights, "harvester_face(") > 0);
        List<String> after = world.run("tick 30", "frame first");
        // Thirty ticks later neither the glows nor the faces draw anything.
        assertEquals(0, vertices(after, "soul_glow(") + vertices(after, "harvester_face("));
    }

    @Test
    void lightningWindUpBoltFragmentsAndDustLast34Ticks() {
        TestWorld world = paid(1);
        // The aim point 6.1 1 -0.4 lies slightly off the zombie at 6 0 0, yet the strike still
        // damages it.
        world.run("give dungeons_totems:lightning_rod", "summon minecraft:zombie 6 0 0", "look 6.1 1 -0.4");
        List<String> strike = world.run("use", "tick 5", "frame first");
        assertTrue(printed(strike, "[damage] minecraft:zombie"));
        for (String type : List.of("soul_glow(", "lightning_arc(", "lightning_smoke(")) assertTrue(vertices(strike, type) > 0, type);
        List<String> after = world.run("tick 30", "frame first");
        // These effects were drawn 5 ticks after use and are all gone 35 ticks after use.
        assertEquals(0, vertices(after, "soul_glow(") + vertices(after, "lightning_arc(") + vertices(after, "lightning_smoke("));
    }

    @Test
    void deathCapShellArmShellVignetteAndFootprints() {
        TestWorld world = paid(3);
        // Six ticks give the shell time to appear on the third-person model.
        world.run("give dungeons_totems:death_cap_mushroom", "use", "tick 6");
        assertTrue(vertices(world.run("frame third"), SHELL) > 0);
        List<String> first = world.run("select 1", "frame first");
        assertTrue(vertices(first, "hand " + SHELL) > 0);
        // The first-person frame draws the shell on the hand, and the GUI shows the vignette as
        // 120 fills.
        assertTrue(printed(first, "[gui] 120 fills"));
        // Walking for 15 ticks draws footprints and ends both the hand shell and the vignette
        // fills.
        List<String> walked = world.run("walk 3 0 12", "tick 15", "frame first");
        assertTrue(vertices(walked, "entity_translucent_emissive(dungeons_totems:textures/effect/mushroom_footprint.png)") > 0);
        assertEquals(0, vertices(walked, "hand " + SHELL));
        assertFalse(printed(walked, "fills"));
        // Sixty ticks later no footprint is drawn.
        assertEquals(0, vertices(world.run("tick 60", "frame first"), "entity_translucent_emissive(dungeons_totems:textures/effect/mushroom_footprint"));
    }

    @Test
    void soulOrbsFlyToTheKillerThenAreGone() {
        // This test skips paid(), so the orbs from the kill are still flying when the frame is
        // taken.
        TestWorld world = new TestWorld();
        world.killZombies(1);
        List<String> flying = world.run("tick 10", "frame first");
        assertTrue(vertices(flying, "soul_core(") > 0);
        List<String> arrived = world.run("tick 50");
        assertTrue(printed(arrived, "[client sound] dungeons_totems:soul_gain"));
        // Once the soul_gain sound has played, no orb glow remains.
        assertEquals(0, vertices(world.run("frame first"), "soul_glow("));
    }

    @Test
    void soulHudShowsTheBalanceAndFlashesRedOnARejection() {
        TestWorld world = paid(2);
        List<String> hud = world.run("frame first");
        // Two kills show a balance of 10 out of 100.
        assertTrue(printed(hud, "[gui] text \"10/100\""));
        assertTrue(printed(hud, "blit dungeons_totems:textures/gui/soul_bar_full.png"));
        assertFalse(printed(hud, "fills"));
        // The Harvester costs more than 10 souls, so the use is refused and a single red fill
        // flashes.
        List<String> refused = world.run("give dungeons_totems:harvester", "use", "frame first");
        assertTrue(printed(refused, "Not enough souls"));
        assertTrue(printed(refused, "[gui] 1 fills in 1 colours"));
        // The flash has ended within 8 ticks.
        assertFalse(printed(world.run("tick 8", "frame first"), "fills"));
    }

    @Test
    void castingTotemSpiralsCoolingItemsAndHumsWhileActive() {
        TestWorld world = paid(3);
        world.run("give dungeons_totems:totem_of_casting", "give dungeons_totems:wind_horn", "cooldown dungeons_totems:wind_horn 300");
        // Nothing is filled before the totem exists, so the 9 fills seen later come only from it.
        assertFalse(printed(world.run("frame first"), "fills"));
        List<String> active = world.run("look 0.5 0 2", "use", "tick 10", "frame first");
        assertTrue(printed(active, "[client sound] dungeons_totems:casting_hum"));
        assertTrue(printed(active, "[client particle] minecraft:end_rod"));
        assertTrue(printed(active, "[gui] 9 fills in 9 colours"));
        // At 40 0 40 the player is outside the radius and the fills stop.
        assertFalse(printed(world.run("tp 40 0 40", "tick 10", "frame first"), "fills"));
    }
}
