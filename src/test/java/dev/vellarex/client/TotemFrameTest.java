/*
 * Checks how thrown totems are drawn as they age. thrown() earns souls with kills, gives the
 * totem, aims at 0.5 0 2 and throws it. Each test then advances ticks and reads frames. The
 * regeneration totem draws its item in flight and then its circle and runes. The shielding totem
 * draws its dome, then cracks as arrows hit it, then shards. The casting totem steps through
 * intro, edge and expiry textures.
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

class TotemFrameTest {
    /**
     * The shared texture folder of the effect render types.
     */
    private static final String EFFECT = "dungeons_totems:textures/effect/";

    /**
     * The kill count sets the souls available for the throw: 4, 5 and 3 in these tests.
     */
    private static TestWorld thrown(String totem, int kills) {
        TestWorld world = new TestWorld();
        world.killZombies(kills);
        world.run("give dungeons_totems:" + totem, "look 0.5 0 2", "use");
        return world;
    }

    @Test
    void regenerationTotemDrawsItsItemThenItsAura() {
        TestWorld world = thrown("totem_of_regeneration", 4);
        List<String> flying = world.run("tick 2", "frame first");
        assertTrue(printed(flying, "entity dungeons_totems:regeneration_totem"));
        // In flight the totem item draws 8 vertices, two quads, and the healing circle is not
        // drawn yet.
        assertEquals(8, vertices(flying, "entity_translucent_cull(dungeons_totems:textures/item/totem_of_regeneration.png)"));
        assertEquals(0, vertices(flying, "entity_translucent_emissive(" + EFFECT + "healing_circle.png)"));

        List<String> active = world.run("tick 40", "frame first");
        assertTrue(vertices(active, "entity_translucent_emissive(" + EFFECT + "healing_circle.png)") > 0);
        // The runes draw 24 quads of 4 vertices each.
        assertEquals(24 * 4, vertices(active, "entity_translucent_emissive(" + EFFECT + "healing_rune.png)"));
        // The circle is centred on z = 2, the point thrown at, to within 0.1.
        assertEquals(2.0, FrameLog.centre(active, "entity_translucent_emissive(" + EFFECT + "healing_circle.png)", 'z'), 0.1);
    }

    @Test
    void shieldingTotemDrawsItsDomeThenCracksThenShards() {
        TestWorld world = thrown("totem_of_shielding", 5);
        List<String> dome = world.run("tick 40", "frame first");
        assertTrue(vertices(dome, "entity_translucent_emissive(" + EFFECT + "shield_panel.png)") > 0);
        assertTrue(vertices(dome, "entity_translucent_emissive(" + EFFECT + "shield_white.png)") > 0);
        // No crack layer is drawn before anything hits the dome.
        assertEquals(0, vertices(dome, "shield_glass_light"));

        // An arrow shot from 0.5 1.5 12 hits the dome, and within 4 ticks the light and vein crack
        // layers appear.
        List<String> cracked = world.run("shoot minecraft:arrow 0.5 1.5 12", "tick 4", "frame first");
        assertTrue(vertices(cracked, "shield_glass_light") > 0);
        assertTrue(vertices(cracked, "shield_vein_soft") > 0);

        // Nine more hits, ten in all, break the dome: the panels vanish while the totem entity and
        // the white shards remain.
        for (int i = 0; i < 9; i++) world.run("shoot minecraft:arrow 0.5 1.5 12", "tick 4");
        List<String> shattered = world.run("tick 10", "frame first");
        assertTrue(printed(shattered, "entity dungeons_totems:shielding_totem"));
        assertEquals(0, vertices(shattered, "entity_translucent_emissive(" + EFFECT + "shield_panel.png)"));
        assertTrue(vertices(shattered, "entity_translucent_emissive(" + EFFECT + "shield_white.png)") > 0);
    }

    @Test
    void castingTotemAnimatesItsGroundAsItAges() {
        TestWorld world = thrown("totem_of_casting", 3);
        // At 10 ticks after the throw the intro shows frame 02, and at 18 ticks frame 15.
        assertTrue(printed(world.run("tick 10", "frame first"), "[draw] casting_intro_02("));
        assertTrue(printed(world.run("tick 8", "frame first"), "[draw] casting_intro_15("));
        // At 28 ticks the edge textures have replaced the intro.
        List<String> drawn = world.run("tick 10", "frame first");
        assertTrue(printed(drawn, "[draw] casting_edge_"));
        assertFalse(printed(drawn, "[draw] casting_intro_"));
        // At 206 ticks the expiry wave is drawn.
        assertTrue(printed(world.run("tick 178", "frame first"), "[draw] casting_expiry_wave_"));
    }
}
