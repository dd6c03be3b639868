/*
 * Exercises the Casting Totem through a TestWorld and its CastingClock directly. The first test
 * throws the totem and reads the cooldown counters of the server and client players while the
 * player stands inside its radius, steps out, and comes back, then follows the totem to its
 * removal. Every world.run call advances the same world, so each assertion depends on the ticks
 * spent before it. The second test feeds fractional multipliers to one clock and reads how many
 * whole extra ticks each call returns.
 */
package dev.vellarex.casting;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;
import dev.vellarex.VellaRex;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;

class CastingTotemTest {
    /**
     * Reads the ticks left on one item's cooldown; it is called for both the server and client
     * players so their counters can be compared.
     */
    private static int cd(Player p, Item item) { return p.getCooldowns().remainingTicks(item); }

    @Test
    void landedTotemDoublesOtherCooldownsWithinItsRadius() {
        TestWorld world = new TestWorld();
        Player server = world.host.player, client = world.host.clientPlayer;
        Item horn = VellaRex.WIND_HORN.get(), casting = VellaRex.CASTING.get();
        world.killZombies(3);
        // The horn gets a 300-tick cooldown before the throw, so there is a cooling item for the
        // totem to speed up.
        world.run("give dungeons_totems:totem_of_casting", "cooldown dungeons_totems:wind_horn 300", "look 0.5 0 2", "use");
        // The three kills before the throw leave no souls once the totem is used.
        assertEquals(0, world.souls());
        assertEquals(450, cd(server, casting));

        world.run("tick 10");
        // Both counters are sampled after the first 10 ticks, so only the 20 ticks that follow are
        // measured.
        int hornBefore = cd(server, horn), castingBefore = cd(server, casting);
        List<String> inside = world.run("tick 20");
        // Over 20 ticks the horn loses 40 and the totem's own cooldown loses only 20, so the
        // speed-up reaches other items and not the totem's own item.
        assertEquals(hornBefore - 40, cd(server, horn));
        assertEquals(cd(server, horn), cd(client, horn));
        assertEquals(castingBefore - 20, cd(server, casting));
        assertEquals(cd(server, casting), cd(client, casting));
        assertTrue(printed(inside, "CastingPulse[bonus=1, active=true]"));
        assertTrue(client.getPersistentData().getLong("dungeons_totems:casting_until") > world.host.level.getGameTime());

        // Teleporting to 20 0 20 leaves the radius, so the horn's next 20 ticks cost only 20, for
        // 60 in all since the sample.
        List<String> out = world.run("tp 20 0 20", "tick 20");
        assertTrue(printed(out, "CastingPulse[bonus=0, active=false]"));
        assertEquals(0, client.getPersistentData().getLong("dungeons_totems:casting_until"));
        assertEquals(hornBefore - 60, cd(server, horn));

        // After 170 more ticks at the centre the activation sound plays while the entity still
        // exists, and 26 ticks after that it is removed.
        List<String> end = world.run("tp 0.5 0 0.5", "tick 170");
        assertTrue(printed(end, "dungeons_totems:casting_activate"));
        assertTrue(world.host.level.getAllEntities().stream().anyMatch(e -> e instanceof CastingTotemEntity));
        assertTrue(printed(world.run("tick 26"), "removed dungeons_totems:casting_totem"));
    }

    @Test
    void clockTurnsTheMultiplierIntoWholeExtraTicks() {
        CastingClock clock = new CastingClock();
        // At 1.5, each call adds half a tick: 0.5 gives 0, 1.0 gives 1 and carries nothing, then
        // the same again.
        assertEquals(List.of(0, 1, 0, 1), List.of(clock.advance(1.5), clock.advance(1.5), clock.advance(1.5), clock.advance(1.5)));
        // A multiplier of 100 yields only 9, not 99, so one call's output is bounded.
        assertEquals(9, clock.advance(100));
        clock.advance(1.5);
        assertEquals(0, clock.advance(1));
        assertEquals(0, clock.advance(1.5));
        clock.advance(1);
        double third = 1 + 1 / 3D; // three thirds sum to 0.9999999999999998, still one whole tick
        // The thirds start from no carried fraction, as the 0, 0, 1 result requires.
        assertEquals(List.of(0, 0, 1), List.of(clock.advance(third), clock.advance(third), clock.advance(third)));
    }
}
