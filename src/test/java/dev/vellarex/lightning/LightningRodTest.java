/*
 * Checks the lightning rod. With no target it fizzles, keeps the souls and sets no cooldown.
 * Otherwise it spends 5 souls, shows a client visual at once and strikes the chosen mob four ticks
 * after use. The second test covers how LightningRodItem.target picks the mob: the one aimed at
 * comes first, then the nearest visible hostile, and a wall of blocks leaves no target.
 */
package dev.vellarex.lightning;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;
import dev.vellarex.VellaRex;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class LightningRodTest {
    @Test
    void aimedMobIsStruckFourTicksLater() {
        TestWorld world = new TestWorld();
        world.killZombies(1);
        List<String> none = world.run("give dungeons_totems:lightning_rod", "use");
        assertTrue(printed(none, "No target in range"));
        assertTrue(printed(none, "dungeons_totems:lightning_fizzle"));
        // The failed use keeps all 5 souls from the single kill.
        assertEquals(5, world.souls());
        assertFalse(world.host.player.getCooldowns().isOnCooldown(VellaRex.LIGHTNING_ROD.get()));

        world.run("summon minecraft:zombie 6 0 0.5", "look 6 1 0.5", "use", "tick 3");
        assertEquals(0, world.souls());
        assertEquals(1, LightningPulse.visuals(world.host.clientLevel).size());
        // The test relies on the just-summoned zombie being the last entity listed.
        LivingEntity zombie = (LivingEntity) world.host.level.getAllEntities().getLast();
        // After three ticks the strike has not yet landed.
        assertEquals(20f, zombie.getHealth());
        List<String> strike = world.run("tick");
        // On the fourth tick the strike deals 14, so health falls from 20 to 6.
        assertEquals(6f, zombie.getHealth());
        assertTrue(printed(strike, "dungeons_totems:lightning_strike"));
        // 36 ticks of cooldown remain once the four ticks have passed.
        assertEquals(36, world.host.player.getCooldowns().remainingTicks(VellaRex.LIGHTNING_ROD.get()));
    }

    @Test
    void aimBeatsDistanceThenTheNearestVisibleHostileIsChosen() {
        TestWorld world = new TestWorld();
        world.run("summon minecraft:skeleton 3 0 -1", "summon minecraft:zombie 8 0 3", "summon minecraft:cow 0.5 0 2", "look 8 1 3");
        // The zombie at (8, 3) is farther away than the skeleton, but it is aimed at, so it wins.
        assertTrue(LightningRodItem.target(world.host.player) instanceof Zombie);
        world.run("look 0.5 1 -10");
        // With nothing aimed at, the nearest hostile is chosen; the cow is not picked.
        assertTrue(LightningRodItem.target(world.host.player) instanceof Skeleton);
        // Two stacked blocks at x 4 hide the zombie at x 6, so no target is visible.
        world.run("kill skeleton", "kill zombie", "summon minecraft:zombie 6 0 0.5", "block 4 0 0", "block 4 1 0");
        assertNull(LightningRodItem.target(world.host.player));
    }
}
