/*
 * Tests SoulRules.gain, which turns an amount times a rate plus a carried fraction into whole
 * souls and a new fraction, and the cap of 100: a kill near it adds only what fits, clears the
 * stored remainder and sends a wisp with just those souls.
 */
package dev.vellarex.souls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.vellarex.TestWorld;

import org.junit.jupiter.api.Test;

class SoulRulesTest {
    @Test
    void gainCarriesTheFraction() {
        // 10 × 0.25 = 2.5 gives 2 souls and 0.5 carried; with 0.5 already carried it is exactly 3;
        // a negative amount gives 0 and drops the fraction.
        assertEquals(new SoulRules.Gain(2, 0.5), SoulRules.gain(10, 0.25, 0.0));
        assertEquals(new SoulRules.Gain(3, 0.0), SoulRules.gain(10, 0.25, 0.5));
        assertEquals(new SoulRules.Gain(0, 0.0), SoulRules.gain(-4, 0.25, 0.5));
    }

    @Test
    void balanceStopsAtTheCapAndDropsTheFraction() {
        TestWorld world = new TestWorld();
        SoulService.data(world.host.player).putDouble("remainder", 0.5);
        SoulService.setBalance(world.host.player, 98);
        world.killZombies(1);
        assertEquals(100, world.souls());
        assertEquals(0.0, SoulService.data(world.host.player).getDouble("remainder"));
        assertEquals(2, SoulWisp.flights(world.host.clientLevel).getLast().packet().count());
        world.killZombies(1);
        assertEquals(100, world.souls());
    }
}
