/*
 * Boots the host once for the whole class with Distant Horizons and Entity Model Features loaded,
 * and keeps the boot log so each test can check which handlers were bound. The first test reads
 * the order in which the frame passes its stages, the LOD draw, and the flushed wind-horn wave. It
 * also flips the static finishes flag to simulate a frame where Distant Horizons does not finish.
 * The second test parses the arm angles of the channel pose to check that the hook re-poses both
 * arms and the shell's copy of them.
 */
package dev.vellarex.client.compat;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seibel.distanthorizons.api.methods.events.DhApiEventRegister;

import dev.vellarex.TestWorld;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.HostLog;
import net.neoforged.fml.loading.HostLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Distant Horizons and Entity Model Features present: this class boots the host itself (its own JVM). */
class ClientCompatTest {
    /**
     * Boot lines drained once in setup and read by both tests.
     */
    private static List<String> boot;

    @BeforeAll
    static void bootWithDistantHorizonsAndEmf() throws Exception {
        HostLog.setOut(null);
        // A fresh temporary run directory, with the two compat mods listed by id.
        HostLoader.load(Files.createTempDirectory("compat-run"), List.of("distanthorizons", "entity_model_features"));
        boot = HostLog.drain();
    }

    private static int line(List<String> log, String text) {
        for (int i = 0; i < log.size(); i++) if (log.get(i).contains(text)) return i;
        return -1;
    }

    @Test
    void effectsWaitForDistantHorizonsOrFlushBeforeTheHud() {
        assertTrue(printed(boot, "DhApiAfterRenderEvent handler bound") && printed(boot, "DhApiBeforeRenderSetupEvent handler bound"));
        TestWorld world = new TestWorld();
        world.killZombies(2);
        List<String> log = world.run("give dungeons_totems:wind_horn", "use 5 hold", "frame first");
        // With Distant Horizons finishing, the order is after_level, then the LODs, then the
        // wave's flush.
        assertTrue(line(log, "immediate buffer drew wind_horn_wave") > line(log, "distant horizons: LODs drawn"));
        assertTrue(line(log, "distant horizons: LODs drawn") > line(log, "stage after_level"));
        // When Distant Horizons does not finish, the wave is flushed after the main-hand render.
        // The finally block restores the static flag so later frames see the default.
        DhApiEventRegister.finishes = false;
        try {
            log = world.run("frame first");
            assertTrue(line(log, "immediate buffer drew wind_horn_wave") > line(log, "hand main_hand"));
        } finally {
            DhApiEventRegister.finishes = true;
        }
    }

    @Test
    void emfHookReposesTheChannelingArmsAfterItsAnimation() {
        assertTrue(printed(boot, "entity model features: animation hook registered"));
        TestWorld world = new TestWorld();
        world.killZombies(5);
        world.run("give dungeons_totems:death_cap_mushroom", "use", "give dungeons_totems:corrupted_beacon", "select 1");
        // Before channelling, with the Death Cap active, the right arm is in the ITEM pose with
        // zero angles.
        assertTrue(printed(world.run("frame third"), "arms right ITEM (0.00, 0.00, 0.00)"));
        List<String> frame = world.run("use 10 hold", "frame third");
        // Captures the first angle of the right arm and of the left arm, both negative.
        String arms = frame.stream().filter(l -> l.contains("arms right DUNGEONS_TOTEMS_BEACON_CHANNEL"))
                .findFirst().orElseThrow().replaceAll(".*right \\S+ \\((-[\\d.]+),.* left \\S+ \\((-[\\d.]+),.*", "$1 $2");
        // both arms follow the head pitch with no bob, as the hook's final pose has them
        assertEquals(arms.split(" ")[0], arms.split(" ")[1]);
        // That shared angle must be below -1, a pitch well above the resting pose.
        assertTrue(Double.parseDouble(arms.split(" ")[0]) < -1);
        // the Death Cap shell's copy of the animated pose (arms down) is re-posed by the hook too
        assertTrue(printed(frame, "biped pose copied onto PlayerModel, arms right (" + arms.split(" ")[0]));
    }
}
