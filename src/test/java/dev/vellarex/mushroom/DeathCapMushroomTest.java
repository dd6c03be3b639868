/*
 * Checks the death cap mushroom. Eating it takes 10 ticks and 15 souls, doubles attack speed,
 * raises movement speed by 20%, starts a cooldown and leaves the item in hand. Walking with the
 * effect leaves footprint pulses on the client. When the effect ends, both attributes return to
 * their base values.
 */
package dev.vellarex.mushroom;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;
import dev.vellarex.VellaRex;

import java.util.List;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;

class DeathCapMushroomTest {
    @Test
    void eatenMushroomSpeedsThePlayerAndLeavesFootprints() {
        TestWorld world = new TestWorld();
        Player player = world.host.player;
        List<String> refused = world.run("give dungeons_totems:death_cap_mushroom", "use");
        assertTrue(printed(refused, "Not enough souls"));
        assertFalse(player.hasEffect(VellaRex.MUSHROOMIZED));

        // Three kills give exactly the 15 souls the mushroom costs.
        world.killZombies(3);
        List<String> eaten = world.run("use");
        assertTrue(printed(eaten, "use ended after 10 ticks"));
        assertEquals(0, world.souls());
        // Attack speed doubles from 4.0 to 8.0, and movement speed rises from 0.10 to 0.12.
        assertEquals(8.0, player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
        assertEquals(0.12, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(599, player.getCooldowns().remainingTicks(VellaRex.DEATH_CAP.get()));
        // Eating does not consume the mushroom.
        assertEquals(VellaRex.DEATH_CAP.get(), player.getMainHandItem().getItem());
        assertTrue(printed(eaten, "dungeons_totems:mushroomize"));

        List<String> walked = world.run("walk 5 0 20");
        assertTrue(printed(walked, "dungeons_totems:mushroom_step"));
        List<MushroomPulse> pulses = MushroomPulse.pulses(world.host.clientLevel);
        // Exactly one pulse of kind 0 and at least five of kind 1 are expected after the walk.
        assertEquals(1, pulses.stream().filter(p -> p.kind() == 0).count());
        assertTrue(pulses.stream().filter(p -> p.kind() == 1).count() >= 5);

        List<String> end = world.run("tick 180");
        assertFalse(player.hasEffect(VellaRex.MUSHROOMIZED));
        assertTrue(printed(end, "dungeons_totems:mushroom_end"));
        assertEquals(4.0, player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
        assertEquals(0.1, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
    }
}
