package dev.vellarex.client.beacon;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;

/** The Corrupted Beacon on its owner's client: movement input, camera shake and the loop sounds. */
class BeaconClientTest {
    /** The camera angles of a first-person frame before channelling and after 5 ticks of it, walking forward meanwhile. */
    private static List<String> angles(TestWorld world, List<String> channel) {
        String still = camera(world.run("frame first"));
        channel.addAll(world.run("use hold", "walk 0 -1 3", "tick 2", "frame first"));
        world.run("tick 3");
        return List.of(still, camera(world.run("frame first")));
    }

    private static String camera(List<String> frame) {
        return frame.stream().filter(l -> l.contains("camera at")).findFirst().orElseThrow().replaceAll(".*(yaw .*), partial.*", "$1");
    }

    /** Creative: no souls needed. A shielding dome 10 blocks ahead of the player, who aims the Beacon at it. */
    private static TestWorld atDome() {
        TestWorld world = new TestWorld();
        world.run("gamemode creative", "give dungeons_totems:totem_of_shielding", "look 0.5 0 2", "use", "tick 30",
                "give dungeons_totems:corrupted_beacon", "select 1", "tp 0.5 0 12", "look 0.5 1 2");
        return world;
    }

    @Test
    void channelKeepsFullWalkingInputShakesTheCameraAndPlaysItsLoops() {
        List<String> log = new ArrayList<>();
        List<String> angles = angles(atDome(), log);
        // the game slows input to a fifth while an item is used; the channel scales it back up
        assertTrue(printed(log, "client movement input left 0.00 forward 1.00"));
        assertNotEquals(angles.get(0), angles.get(1));
        assertTrue(printed(log, "[client sound] dungeons_totems:beacon_loop"));
        assertTrue(printed(log, "[client sound] dungeons_totems:shield_beam_sizzle"));
    }

    @Test
    void shakeIntensityZeroKeepsTheCameraStill() throws Exception {
        Files.writeString(TestWorld.RUN_DIR.resolve("config/dungeons_totems-client.toml"), "[corruptedBeacon]\nshakeIntensity = 0\n");
        ConfigTracker.load(TestWorld.RUN_DIR, ModConfig.Type.CLIENT);
        try {
            List<String> angles = angles(atDome(), new ArrayList<>());
            assertEquals(angles.get(0), angles.get(1));
        } finally {
            Files.delete(TestWorld.RUN_DIR.resolve("config/dungeons_totems-client.toml"));
            ConfigTracker.load(TestWorld.RUN_DIR, ModConfig.Type.CLIENT);
        }
    }
}
