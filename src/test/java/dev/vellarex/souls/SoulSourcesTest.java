/*
 * Checks which deaths pay souls: a cow, a kill by an untamed wolf, a plain hurt command, and hits
 * from the harvester and lightning damage sources all pay nothing, while a player attack pays 5
 * once even when the death event is posted twice for the same zombie.
 */
package dev.vellarex.souls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.vellarex.TestWorld;
import dev.vellarex.harvester.HarvesterDamageSource;
import dev.vellarex.lightning.LightningDamageSource;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import org.junit.jupiter.api.Test;

class SoulSourcesTest {
    @Test
    void onlyHostileKillsByThePlayerOrItsPetPayAndEachMobPaysOnce() {
        TestWorld world = new TestWorld();
        world.run("summon minecraft:cow 3 0 0", "attack cow 30", "summon minecraft:wolf 1 0 1", "summon minecraft:zombie 3 0 0",
                "attack zombie 30 by wolf", "summon minecraft:zombie 3 0 0", "hurt zombie 30");
        assertEquals(0, world.souls());

        // Both sources name the player as their owner yet must pay nothing, so a player link alone
        // does not earn souls.
        for (DamageSource source : new DamageSource[] {new HarvesterDamageSource(world.host.player), new LightningDamageSource(world.host.player)}) {
            world.run("summon minecraft:zombie 3 0 0");
            Entity zombie = world.host.level.getAllEntities().getLast();
            zombie.hurt(source, 30);
            assertEquals(0, world.souls());
        }

        world.run("summon minecraft:zombie 3 0 0");
        Entity zombie = world.host.level.getAllEntities().getLast();
        DamageSource hit = world.host.level.damageSources().playerAttack(world.host.player);
        NeoForge.EVENT_BUS.post(new LivingDeathEvent((net.minecraft.world.entity.LivingEntity) zombie, hit));
        // The repeated post of the same zombie's death must not pay again, so the 5 is that single
        // zombie's payment.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent((net.minecraft.world.entity.LivingEntity) zombie, hit));
        assertEquals(5, world.souls());
    }
}
