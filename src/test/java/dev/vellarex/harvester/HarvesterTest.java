/*
 * Checks the harvester. Used without souls it is refused. With souls it spends 14, damages and
 * pushes the one hostile mob in range, leaves a villager, an iron golem and a tamed wolf alone,
 * and ignores a zombie 7 blocks away. It also adds one client visual and a 75-tick cooldown. A
 * second test shows that another player is a valid target only while PvP is on.
 */
package dev.vellarex.harvester;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;
import dev.vellarex.VellaRex;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class HarvesterTest {
    @Test
    void blastHurtsAndPushesMobsNearbyButSparesFriends() {
        TestWorld world = new TestWorld();
        List<String> refused = world.run("give dungeons_totems:harvester", "use");
        assertTrue(printed(refused, "Not enough souls"));

        // Three kills give 15 souls, against a cost of 14.
        world.killZombies(3);
        world.run("summon minecraft:zombie 2 0 0", "summon minecraft:villager -2 0 0", "summon minecraft:iron_golem 0 0 2",
                "summon minecraft:wolf 0 0 -2", "tame wolf", "summon minecraft:zombie 7 0 0");
        List<String> log = world.run("use", "tick 5");
        assertEquals(1, world.souls());
        // A single damage line means that only the zombie 2 blocks away was hit.
        assertEquals(1, log.stream().filter(line -> line.startsWith("[damage]")).count());
        assertTrue(printed(log, "dungeons_totems:harvester_blast"));
        // The victim is found as the one living entity at 10 health (20 − 10). It was summoned at
        // x 2, so being past x 2.5 shows the push.
        Entity hit = world.host.level.getAllEntities().stream()
                .filter(e -> e instanceof LivingEntity l && l.getHealth() == 10f).findFirst().orElseThrow();
        assertTrue(hit.getX() > 2.5);
        assertEquals(1, HarvesterPulse.visuals(world.host.clientLevel).size());
        assertEquals(75, world.host.player.getCooldowns().remainingTicks(VellaRex.HARVESTER.get()));
    }

    @Test
    void otherPlayersAreTargetsOnlyWithPvp() {
        TestWorld world = new TestWorld();
        ServerPlayer other = new ServerPlayer(world.host.level, "Other");
        assertTrue(HarvesterItem.validTarget(world.host.player, other));
        // Turning PvP off on the server turns the same player into an invalid target.
        world.host.server.setPvpAllowed(false);
        assertFalse(HarvesterItem.validTarget(world.host.player, other));
    }
}
