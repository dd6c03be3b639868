/*
 * Drives a fresh TestWorld through console commands to check the Corrupted Beacon's held channel:
 * damage and soul drain while held, the movement slow, cooldowns after early release or overheat,
 * a shield dome stopping the beam, teardown on dimension change, logout and death, and the beam
 * trace meeting blocks, then tests the BeaconRules arithmetic directly.
 */
package dev.vellarex.beacon;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;
import dev.vellarex.VellaRex;
import dev.vellarex.common.TotemConfig;
import dev.vellarex.shielding.ShieldingTotemEntity;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

class CorruptedBeaconTest {
    private static <T extends Entity> T find(TestWorld world, Class<T> type) {
        return world.host.level.getAllEntities().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /**
     * Matches a mob by exact x and z, which works because each test summons its mobs in separate
     * columns; a mob that is gone reads as 0 health.
     */
    private static float healthAt(TestWorld world, double x, double z) {
        return world.host.level.getAllEntities().stream().filter(e -> e instanceof LivingEntity && e.getX() == x && e.getZ() == z)
                .map(e -> ((LivingEntity) e).getHealth()).findFirst().orElse(0F);
    }

    private static double speed(TestWorld world) { return world.host.player.getAttributeValue(Attributes.MOVEMENT_SPEED); }

    @Test
    void heldBeamBurnsMobsOnItsLineWhileSoulsLast() {
        TestWorld world = new TestWorld();
        // The four kills bank the souls the beam spends; the balance is read back after 10 and 50
        // ticks.
        world.killZombies(4);
        // The zombie stands on the aim line; one cow stands off it and the other lies beyond the
        // block at z 11, so both should come out unhurt.
        world.run("give dungeons_totems:corrupted_beacon", "summon minecraft:zombie 0.5 0 8", "summon minecraft:cow 3 0 8",
                "summon minecraft:cow 0.5 0 14", "block 0 1 11", "look 0.5 1.5 8", "use hold");
        // While channeling, movement speed is 0.05, down from the 0.1 it returns to once the
        // channel ends.
        assertEquals(0.05, speed(world), 1e-9);
        List<String> log = world.run("tick 10");
        // 20 max health minus 4 means two hits of 2.0 landed in the first ten ticks, matching the
        // logged damage line.
        assertEquals(16F, healthAt(world, 0.5, 8));
        assertEquals(17, world.souls());
        assertTrue(printed(log, "took 2.0 (dungeons_totems:corrupted_beacon by player Dev#"));
        assertTrue(printed(log, "via dungeons_totems:beacon_channel#"));

        // After forty more ticks the balance is 0 and no channel entity remains, so speed is back,
        // the zombie is dead and both cows keep 10.
        world.run("tick 40");
        assertNull(find(world, BeaconChannelEntity.class));
        assertEquals(0, world.souls());
        assertEquals(0.1, speed(world), 1e-9);
        assertEquals(0F, healthAt(world, 0.5, 8));
        assertEquals(10F, healthAt(world, 3, 8));
        assertEquals(10F, healthAt(world, 0.5, 14));
    }

    @Test
    void earlyReleaseCoolsDownInProportionAndFullUseOverheats() {
        TestWorld world = new TestWorld();
        // Releasing after 30 of 100 ticks scales the 400-tick maximum cooldown down to 120.
        world.run("give dungeons_totems:corrupted_beacon", "gamemode creative", "use 30");
        assertEquals(120, world.host.player.getCooldowns().remainingTicks(VellaRex.BEACON.get()));
        world.run("tick 120", "use hold");
        // Holding for the full 100 ticks overheats: the sound plays, the whole 400-tick cooldown
        // applies and the client stops using the item.
        List<String> log = world.run("tick 100");
        assertTrue(printed(log, "dungeons_totems:beacon_overheat"));
        assertEquals(400, world.host.player.getCooldowns().remainingTicks(VellaRex.BEACON.get()));
        assertFalse(world.host.clientPlayer.isUsingItem());

        // Using again during the cooldown fails on client and server, sends the stop payload and
        // spawns no channel.
        log = world.run("use hold");
        assertTrue(printed(log, "client FAIL, server FAIL"));
        assertTrue(printed(log, "artifact_use_stop"));
        assertNull(find(world, BeaconChannelEntity.class));
    }

    @Test
    void beamStopsAtAShieldDomeAndBurnsIt() {
        TestWorld world = new TestWorld();
        world.run("give dungeons_totems:totem_of_shielding", "gamemode creative", "look 0.5 0 4", "use", "tick 60",
                "select 1", "give dungeons_totems:corrupted_beacon", "tp 0.5 0 -12", "summon minecraft:zombie 0.5 0 4",
                "look 0.5 1.2 4", "use hold");
        ShieldingTotemEntity shield = find(world, ShieldingTotemEntity.class);
        float before = shield.durability();
        world.run("tick 10");
        assertEquals(shield.getId(), find(world, BeaconChannelEntity.class).shieldId());
        // The dome loses six twentieths of the configured beam damage in ten ticks, while the
        // zombie behind it keeps full health.
        assertEquals(before - 6 * TotemConfig.SHIELD_BEAM_DAMAGE.get() / 20, shield.durability(), 1e-4);
        assertEquals(20F, healthAt(world, 0.5, 4));
    }

    @Test
    void channelEndsOnDimensionChangeLogoutAndDeath() {
        for (String end : List.of("dimension", "logout", "kill")) {
            TestWorld world = new TestWorld();
            world.killZombies(2);
            world.run("give dungeons_totems:corrupted_beacon", "use hold", "tick 10");
            if (end.equals("logout")) world.host.logout();
            else world.run(end);
            assertNull(find(world, BeaconChannelEntity.class), end);
            // Each way of ending restores speed and leaves a 40-tick cooldown.
            assertEquals(0.1, speed(world), 1e-9, end);
            assertEquals(40, world.host.player.getCooldowns().remainingTicks(VellaRex.BEACON.get()), end);
        }
    }

    @Test
    void beamTraceStopsAtTheFirstBlock() {
        TestWorld world = new TestWorld();
        world.run("give dungeons_totems:corrupted_beacon", "gamemode creative", "look 0.5 1.36 8", "use hold");
        BeaconChannelEntity open = find(world, BeaconChannelEntity.class);
        // With nothing in the way the beam runs its full 24 blocks and reports no impact.
        assertEquals(24, open.origin().distanceTo(open.endpoint()), 1e-6);
        assertFalse(open.impact());
        world.run("release", "tick 200", "block 0 1 4", "use hold");
        BeaconChannelEntity blocked = find(world, BeaconChannelEntity.class);
        // The block at z 4 cuts the beam at its near face, z 4.0, and marks an impact.
        assertEquals(4.0, blocked.endpoint().z, 1e-6);
        assertTrue(blocked.impact());
    }

    @Test
    void rules() {
        // cooldownTicks scales the maximum by used over full length and caps it there: 50 of 100
        // gives 200, 150 gives 400, and a full length of 0 gives 0.
        assertEquals(200, BeaconRules.cooldownTicks(50, 100, 400));
        assertEquals(400, BeaconRules.cooldownTicks(150, 100, 400));
        assertEquals(0, BeaconRules.cooldownTicks(50, 0, 400));
        // firing holds from the warm-up tick 5 up to, but not including, the end tick 100.
        assertFalse(BeaconRules.firing(4, 5, 100));
        assertTrue(BeaconRules.firing(5, 5, 100));
        assertFalse(BeaconRules.firing(100, 5, 100));
        // damageTick lands on warm-up plus multiples of the interval (5, 9), not between them (7),
        // not on the end tick (97), and with no warm-up from tick 1 but not tick 0.
        assertTrue(BeaconRules.damageTick(5, 5, 100, 4) && BeaconRules.damageTick(9, 5, 100, 4));
        assertFalse(BeaconRules.damageTick(7, 5, 100, 4) || BeaconRules.damageTick(97, 5, 97, 4));
        assertTrue(BeaconRules.damageTick(1, 0, 100, 4) && !BeaconRules.damageTick(0, 0, 100, 4));
    }
}
