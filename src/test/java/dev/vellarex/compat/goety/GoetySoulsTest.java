/*
 * Runs the soul economy against a host booted with Goety. With soulSource "goety", artifacts spend
 * Goety soul energy and kills pay into it; with "dungeons", the mod keeps its own souls. Every
 * test starts from world(), which rewrites the server file, reloads it and only then builds the
 * world, and gives 40 energy and a harvester. energy() reads the balance back from the player's
 * persistent data.
 */
package dev.vellarex.compat.goety;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.HostLog;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.HostLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Goety present: this class boots the host itself (its own JVM, see pom.xml) before TestWorld would. */
class GoetySoulsTest {
    private static Path runDir;
    private static List<String> boot;

    @BeforeAll
    static void bootWithGoety() throws Exception {
        HostLog.setOut(null);
        runDir = Files.createTempDirectory("goety-run");
        HostLoader.load(runDir, List.of("goety"));
        // The boot log is captured once, straight after loading, so a later test can check which
        // entries were applied at startup.
        boot = HostLog.drain();
    }

    private static TestWorld world(String soulSource) throws Exception {
        // The file is written before the reload and the world is built after it, so each world
        // starts with the chosen source.
        Files.writeString(runDir.resolve("config/dungeons_totems-server.toml"), "soulSource = \"" + soulSource + "\"\n");
        ConfigTracker.load(runDir, ModConfig.Type.SERVER);
        TestWorld world = new TestWorld();
        // Every test starts from 40 Goety energy, with a harvester in hand.
        world.run("soulenergy 40", "give dungeons_totems:harvester");
        return world;
    }

    private static int energy(TestWorld world) {
        // Goety's energy is stored on the player's persistent data under this key.
        return world.host.player.getPersistentData().getInt("goety:soul_energy");
    }

    @Test
    void artifactsSpendSoulEnergyAndTheClientHidesTheSoulHud() throws Exception {
        // The boot log must list these two entries at the end of one line.
        assertTrue(printed(boot, "vellarex$skipArtifactKill, vellarex$killGuard]"));
        TestWorld world = world("goety");
        assertTrue(GoetySouls.active());
        List<String> log = world.run("tick 20", "use");
        // The harvester's 14-soul cost is taken twice from Goety energy: 40 − 28 = 12.
        assertEquals(40 - 14 * 2, energy(world));
        assertTrue(printed(log, "SoulSync[balance=12, maximum=100, settings=SoulSettings[enabled=true"));
        // Every soul sync sent to the client carries goety=true.
        assertTrue(log.stream().filter(l -> l.contains("soul_sync")).allMatch(l -> l.contains("goety=true")));
        // The client copy of the balance matches the server's 12.
        assertEquals(12, world.host.clientPlayer.getPersistentData().getInt("dungeons_totems:soul_balance"));
        // The mod's own soul bar is not drawn on the first frame.
        assertFalse(printed(world.run("frame first"), "soul_bar"));
    }

    @Test
    void killsPayGoetyEnergyInsteadOfModSouls() throws Exception {
        TestWorld world = world("goety");
        List<String> log = world.run("summon minecraft:zombie 3 0 0", "attack zombie 20");
        // One zombie kill raises the energy from 40 to 45; no mod souls are paid and no soul wisp
        // appears.
        assertEquals(45, energy(world));
        assertEquals(0, world.souls());
        assertFalse(printed(log, "soul_wisp"));
    }

    @Test
    void harvesterKillsPayNoGoetyEnergy() throws Exception {
        TestWorld world = world("goety");
        // 15 damage leaves the zombie at 5 health, so the harvester's 10-damage blast finishes it.
        List<String> log = world.run("summon minecraft:zombie 2 0 0", "hurt zombie 15", "tick 20", "use");
        assertTrue(printed(log, "died (minecraft:indirect_magic by player"));
        // Only the 28-energy cost is applied, with no reward for the kill: 40 − 28 = 12.
        assertEquals(12, energy(world));
        assertFalse(printed(log, "gained"));
    }

    @Test
    void dungeonsSourceKeepsTheModsSouls() throws Exception {
        TestWorld world = world("dungeons");
        world.killZombies(3);
        world.run("use");
        // Three kills give 15 mod souls and the harvester spends 14, which leaves 1. Goety's
        // energy still rises by 5 per kill, from 40 to 55.
        assertEquals(1, world.souls());
        assertEquals(55, energy(world));
    }
}
