/*
 * Checks the shielding totem in play. place() spends 25 souls to throw it just ahead of the player
 * and runs 30 ticks for it to land; shield() finds it again by scanning the level. The tests cover
 * the dome's lifetime and status, projectiles stopped only when they come from outside, blasts
 * outside that spare those inside, enough arrow hits to break the dome, and a configured
 * projectile override. The last test edits the shared server file and restores it in finally.
 */
package dev.vellarex.shielding;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ConfigTracker;
import org.junit.jupiter.api.Test;

class ShieldingTotemTest {
    /** Earns 25 souls, throws the totem just ahead of the player and lets it land: the player stands inside the dome. */
    private static ShieldingTotemEntity place(TestWorld world) {
        // Five kills give exactly the 25 souls the totem costs.
        world.killZombies(5);
        world.run("give dungeons_totems:totem_of_shielding", "look 0.5 0 2", "use", "tick 30");
        return shield(world);
    }

    private static ShieldingTotemEntity shield(TestWorld world) {
        return world.host.level.getAllEntities().stream().filter(e -> e instanceof ShieldingTotemEntity)
                .map(e -> (ShieldingTotemEntity) e).findFirst().orElse(null);
    }

    @Test
    void thrownTotemRaisesItsDome() {
        TestWorld world = new TestWorld();
        ShieldingTotemEntity shield = place(world);
        assertEquals(0, world.souls());
        assertTrue(shield.isProtecting());
        assertEquals(4f, shield.radius());
        assertEquals(3.5f, shield.height());
        assertTrue(shield.contains(world.host.player.position()));
        List<String> status = world.run("status");
        // 770 ticks of cooldown remain after the 30 landing ticks.
        assertTrue(printed(status, "totem_of_shielding cooldown 770 ticks"));
        // A fresh dome is active at full durability of 60, and BreakAge -1 shows it is not
        // breaking.
        assertTrue(printed(status, "Active:1b") && printed(status, "Durability:60.0f") && printed(status, "BreakAge:-1"));
        // After 170 ticks it still protects; six ticks later it expires and is removed.
        world.run("tick 170");
        assertTrue(shield.isProtecting());
        assertTrue(printed(world.run("tick 6"), "dungeons_totems:shield_expire"));
        assertNull(shield(world));
    }

    @Test
    void domeStopsProjectilesFromOutsideOnly() {
        TestWorld world = new TestWorld();
        ShieldingTotemEntity shield = place(world);
        // The arrow is shot from z 14 toward the player inside the dome; it is removed on the dome
        // and the player keeps full health.
        world.run("shoot minecraft:arrow 0.5 1 14");
        List<String> hit = world.run("tick 5");
        assertTrue(printed(hit, "removed minecraft:arrow"));
        assertEquals(20f, world.host.player.getHealth());
        ShieldingTotemEntity.Crack crack = shield.cracks().getFirst();
        // An arrow at speed 3 and base damage 2 does 6, plus a critical bonus below 5.
        assertTrue(crack.damage() >= 6 && crack.damage() <= 10);
        // Each crack's damage comes off the 60 durability. The test expects damage of 9 or more to
        // give tier 3 and anything lower to give tier 2, each with its own crack sound.
        assertEquals(60 - crack.damage(), shield.durability());
        assertEquals(crack.damage() >= 9 ? 3 : 2, crack.tier());
        assertTrue(printed(hit, crack.tier() == 3 ? "shield_crack_heavy" : "shield_crack_medium"));

        world.run("shoot minecraft:trident 0.5 1 14");
        ThrownTrident trident = (ThrownTrident) world.host.level.getAllEntities().stream().filter(e -> e instanceof ThrownTrident).findFirst().orElseThrow();
        Vec3 before = trident.getDeltaMovement();
        // Ticks at most 10 times, while the trident still moves toward -z, and keeps the velocity
        // from before the last tick, that is, just before the hit.
        for (int i = 0; i < 10 && trident.getDeltaMovement().z < 0; i++) { before = trident.getDeltaMovement(); world.run("tick"); }
        // After the hit, the trident keeps 20% of its speed and is marked as having dealt damage.
        assertEquals(0.2 * before.length(), trident.getDeltaMovement().length(), 1e-6);
        assertTrue(trident.dealtDamage);

        float durability = shield.durability();
        world.run("shoot minecraft:snowball 0.5 1 14", "tick 8");
        // A snowball leaves durability unchanged, yet it still records a crack of kind BLUNT.
        assertEquals(durability, shield.durability());
        assertEquals("BLUNT", shield.cracks().getLast().kind().name());

        // An arrow shot from inside, at a zombie outside, passes through and hurts it without
        // costing durability or touching the player.
        world.run("summon minecraft:zombie 0.5 0 14", "shoot minecraft:arrow 0.5 1 1 zombie", "tick 6");
        LivingEntity zombie = (LivingEntity) world.host.level.getAllEntities().stream().filter(e -> e.getZ() == 14).findFirst().orElseThrow();
        assertTrue(zombie.getHealth() < 20);
        assertEquals(durability, shield.durability());
        assertEquals(20f, world.host.player.getHealth());
    }

    @Test
    void blastsFromOutsideSpareThoseInside() {
        TestWorld world = new TestWorld();
        place(world);
        // Fireworks from both sides and an explosion at z -3 are expected to leave the player
        // inside unharmed.
        world.run("summon minecraft:zombie 0.5 0 -2.5", "shoot minecraft:firework_rocket 0.5 1 -12 zombie 2", "tick 10");
        world.run("shoot minecraft:firework_rocket 0.5 1 12 player 2", "tick 10");
        world.run("explode 0.5 0.5 -3 3");
        assertEquals(20f, world.host.player.getHealth());
        // An explosion at z 3 does reach the player.
        assertTrue(printed(world.run("explode 0.5 0.5 3 2"), "[damage] player Dev"));
        assertTrue(world.host.player.getHealth() < 20);
    }

    @Test
    void enoughHitsBreakTheDome() {
        TestWorld world = new TestWorld();
        ShieldingTotemEntity shield = place(world);
        List<String> log = new ArrayList<>();
        // At 6 to 10 damage per arrow, 60 durability breaks after 6 to 10 arrows; the cap of 12
        // only stops the loop if the dome never breaks.
        for (int i = 0; i < 12 && !shield.isBreaking(); i++) log.addAll(world.run("shoot minecraft:arrow 0.5 1 14", "tick 5"));
        assertTrue(shield.isBreaking());
        log.addAll(world.run("tick 30"));
        assertTrue(printed(log, "minecraft:block.glass.break"));
        // At least four crack sounds at volume 0.65 are expected during the break.
        assertTrue(log.stream().filter(l -> l.contains("shield_crack_") && l.contains("vol 0.65")).count() >= 4);
        assertTrue(printed(log, "dungeons_totems:shield_shatter"));
        assertTrue(printed(log, "removed dungeons_totems:shielding_totem"));
        assertFalse(printed(world.run("status"), "shielding_totem"));
    }

    @Test
    void configuredOverrideChangesProjectileDamage() throws Exception {
        Path file = TestWorld.RUN_DIR.resolve("config/dungeons_totems-server.toml");
        String defaults = Files.readString(file);
        // Depends on the default file containing the exact text "overrides = []". Afterwards an
        // egg counts as piercing with 20 damage.
        Files.writeString(file, defaults.replace("overrides = []", "overrides = [\"minecraft:egg=piercing:20\"]"));
        try {
            ConfigTracker.load(TestWorld.RUN_DIR, ModConfig.Type.SERVER);
            TestWorld world = new TestWorld();
            ShieldingTotemEntity shield = place(world);
            world.run("shoot minecraft:egg 0.5 1 14", "tick 8");
            // One egg costs 20 of the 60 durability and gives the heaviest tier.
            assertEquals(40f, shield.durability());
            assertEquals(3, shield.cracks().getFirst().tier());
        } finally {
            // The file's original text is written back and reloaded, even if an assertion failed.
            Files.writeString(file, defaults);
            ConfigTracker.load(TestWorld.RUN_DIR, ModConfig.Type.SERVER);
        }
    }
}
