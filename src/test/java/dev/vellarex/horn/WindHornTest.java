/*
 * Checks the wind horn. A wave grows outward from the player, slows each mob once as the front
 * reaches it, pushes it away, leaves tamed pets and mobs beyond the range alone, and goes on
 * spreading after the use has ended. A second test pins down the front's geometry through
 * WindHornWaveRules.edge and reached.
 */
package dev.vellarex.horn;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;
import dev.vellarex.VellaRex;

import java.util.List;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

class WindHornTest {
    @Test
    void waveSlowsAndPushesMobsWithinRangeOnce() {
        TestWorld world = new TestWorld();
        world.killZombies(2);
        world.run("summon minecraft:zombie 2 0 0.5", "summon minecraft:zombie 0.5 0 4", "summon minecraft:zombie 8 0 0.5",
                "summon minecraft:wolf -1 0 0.5", "tame wolf", "give dungeons_totems:wind_horn");
        // The test relies on getAllEntities listing the four summoned mobs in the order they were
        // summoned.
        List<Mob> mobs = world.host.level.getAllEntities().stream().filter(e -> e instanceof Mob).map(e -> (Mob) e).toList();
        Mob near = mobs.get(0), mid = mobs.get(1), far = mobs.get(2), pet = mobs.get(3);

        // Holding use for 10 ticks spends the 10 souls from two kills and leaves 190 ticks of
        // cooldown. The zombie 1.5 blocks away is already slowed at amplifier 1, but the one 3.5
        // blocks away is not yet reached.
        List<String> blast = world.run("use 10 hold");
        assertEquals(0, world.souls());
        assertEquals(190, world.host.player.getCooldowns().remainingTicks(VellaRex.WIND_HORN.get()));
        assertTrue(printed(blast, "dungeons_totems:wind_horn_blast"));
        assertEquals(1, WindHornPulse.visuals(world.host.clientLevel).size());
        assertEquals(1, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertFalse(mid.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));

        // Using again while on cooldown fails on both sides without a stop event, and meanwhile
        // the running wave goes on.
        List<String> again = world.run("use");
        assertTrue(printed(again, "client FAIL, server FAIL") && !printed(again, "artifact_use_stop"));
        // The mid zombie was slowed later in the wave, so its remaining duration of 57 ± 1 is
        // shorter.
        assertEquals(57, mid.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration(), 1); // reached at age 17 of 20
        // Each slowed mob adds one ring sound, which gives two across both runs.
        assertEquals(2, java.util.stream.Stream.concat(blast.stream(), again.stream()).filter(l -> l.contains("wind_horn_ring")).count());
        assertTrue(near.getX() > 5 && mid.getZ() > 6);
        // The zombie at x 8 lies beyond the range, and the tamed wolf is spared, so neither is
        // slowed or moved.
        assertFalse(far.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) || pet.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(8, far.getX());
        assertEquals(-1, pet.getX());

        // Once the wave has ended, a failed use does print artifact_use_stop. The near zombie's
        // amplifier stays at 1, so it is not slowed a second time.
        List<String> cooling = world.run("tick 20", "use");
        assertTrue(printed(cooling, "server FAIL") && printed(cooling, "artifact_use_stop"));
        assertEquals(1, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertFalse(printed(cooling, "wind_horn_ring"));
    }

    @Test
    void frontGrowsSquareOverTheExpansionInsideTheCircle() {
        // A negative age gives no front. Age 12 gives half of radius 5, and by age 40 the front
        // stops at the radius.
        assertEquals(0, WindHornWaveRules.edge(-3, 5));
        assertEquals(2.5, WindHornWaveRules.edge(12, 5));
        assertEquals(5, WindHornWaveRules.edge(40, 5));
        // At age 12 the edge is 2.5: (2, 2) is reached because its larger coordinate, 2, is within
        // the edge, but (2.6, 0) is not. At age 24, (5, 0) lies on the circle and is reached,
        // while (4, 4), about 5.66 from the centre, is clipped by the circle.
        assertTrue(WindHornWaveRules.reached(2, 2, 12, 5));
        assertFalse(WindHornWaveRules.reached(2.6, 0, 12, 5));
        assertTrue(WindHornWaveRules.reached(5, 0, 24, 5));
        assertFalse(WindHornWaveRules.reached(4, 4, 24, 5));
    }
}
