/*
 * Checks the regeneration totem. Without souls the throw is refused with the soul_empty sound.
 * With 20 souls it lands and gives nearby players Regeneration at amplifier 1, while a hurt cow
 * gets none. It then expires with a sound and is removed. totem() returns the first such entity in
 * the level, or null once none is left.
 */
package dev.vellarex.regeneration;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;

import java.util.List;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.animal.Cow;
import org.junit.jupiter.api.Test;

class RegenerationTotemTest {
    private static RegenerationTotemEntity totem(TestWorld world) {
        return world.host.level.getAllEntities().stream().filter(e -> e instanceof RegenerationTotemEntity)
                .map(e -> (RegenerationTotemEntity) e).findFirst().orElse(null);
    }

    @Test
    void thrownTotemHealsNearbyPlayersUntilItExpires() {
        TestWorld world = new TestWorld();
        List<String> refused = world.run("give dungeons_totems:totem_of_regeneration", "use");
        assertTrue(printed(refused, "Not enough souls"));
        assertTrue(printed(refused, "dungeons_totems:soul_empty"));
        assertNull(totem(world));

        world.killZombies(4);
        // Four kills at 5 souls each give exactly the 20 the totem costs.
        assertEquals(20, world.souls());
        // The cow is hurt first so that any healing would show; it stands at (9, 9), away from the
        // throw.
        world.run("summon minecraft:cow 9 0 9", "hurt cow 3", "look 0.5 0 2", "use");
        assertEquals(0, world.souls());
        assertNotNull(totem(world));

        world.run("hurt player 6", "tick 60");
        assertTrue(totem(world).isActive());
        assertEquals(1, world.host.player.getEffect(MobEffects.REGENERATION).getAmplifier());
        // The player was hurt from 20 to 14, so health above 14 after 60 ticks shows the healing.
        assertTrue(world.host.player.getHealth() > 14);
        Cow cow = (Cow) world.host.level.getAllEntities().stream().filter(e -> e instanceof Cow).findFirst().orElseThrow();
        assertFalse(cow.hasEffect(MobEffects.REGENERATION));

        List<String> second = world.run("use");
        // A second throw fails on the server while the totem is on cooldown.
        assertTrue(printed(second, "server FAIL"));

        // Within 260 more ticks the totem expires and is gone.
        List<String> end = world.run("tick 260");
        assertNull(totem(world));
        assertTrue(printed(end, "dungeons_totems:regeneration_expire"));
    }
}
