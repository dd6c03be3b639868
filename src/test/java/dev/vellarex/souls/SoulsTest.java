/*
 * Runs the soul balance end to end through a TestWorld: kills by the player and by a tamed wolf
 * pay 5 each, the balance reaches the client player's persistent data and a wisp packet aimed at
 * the player, and dying resets it through a SoulSync message. The second test edits the server
 * config file on disk and reloads it to check keepSoulsOnDeath and soulsEnabled, and that a
 * creative player's harvester use still sets an 80-tick cooldown.
 */
package dev.vellarex.souls;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;

class SoulsTest {
    /**
     * Reads the client copy of the balance, so a match shows the server's value was sent across.
     */
    private static int clientSouls(TestWorld world) {
        return world.host.clientPlayer.getPersistentData().getInt("dungeons_totems:soul_balance");
    }

    @Test
    void killsOfPlayerAndPetPaySoulsThatResetOnDeath() {
        TestWorld world = new TestWorld();
        world.killZombies(1);
        assertEquals(5, world.souls());
        assertEquals(5, clientSouls(world));
        SoulWisp wisp = SoulWisp.flights(world.host.clientLevel).getLast().packet();
        assertEquals(world.host.player.getId(), wisp.target());
        assertEquals(5, wisp.count());

        // The wolf is tamed here, unlike in SoulSourcesTest, so its kill counts for the player and
        // adds 5 more.
        world.run("summon minecraft:wolf 1 0 1", "tame wolf", "summon minecraft:zombie 3 0 0", "attack zombie 30 by wolf");
        assertEquals(10, world.souls());

        List<String> log = world.run("kill", "respawn");
        assertTrue(printed(log, "SoulSync[balance=0"));
        assertEquals(0, world.souls());
        assertEquals(0, clientSouls(world));
    }

    /** Rewrites one line of the server config file and reloads it, as a server start would. */
    private static void config(String from, String to) throws IOException {
        Path file = TestWorld.RUN_DIR.resolve("config/dungeons_totems-server.toml");
        Files.writeString(file, Files.readString(file).replace(from, to));
        ConfigTracker.load(TestWorld.RUN_DIR, ModConfig.Type.SERVER);
    }

    @Test
    void serverConfigKeepsSoulsOrMakesArtifactsFreeAndCreativeIsFree() throws IOException {
        TestWorld world = new TestWorld();
        world.run("gamemode creative", "give dungeons_totems:harvester", "use");
        assertEquals(80, world.host.player.getCooldowns().remainingTicks(world.host.player.getMainHandItem().getItem()));

        // The finally block restores both settings because the edited file stays on disk for later
        // tests; a new TestWorld follows each change so the next world runs under the reloaded
        // values.
        try {
            config("keepSoulsOnDeath = false", "keepSoulsOnDeath = true");
            world = new TestWorld();
            world.killZombies(1);
            world.run("kill", "respawn");
            assertEquals(5, world.souls());

            config("soulsEnabled = true", "soulsEnabled = false");
            world = new TestWorld();
            world.killZombies(1);
            assertEquals(0, world.souls());
            List<String> log = world.run("give dungeons_totems:harvester", "use");
            assertTrue(printed(log, "server CONSUME"));
        } finally {
            config("keepSoulsOnDeath = true", "keepSoulsOnDeath = false");
            config("soulsEnabled = false", "soulsEnabled = true");
        }
    }
}
