/*
 * Checks that asking for Goety as the soul source, with Goety not loaded, leaves the mod's own
 * souls in use: GoetySouls stays inactive and one kill pays 5 mod souls.
 */
package dev.vellarex.compat.goety;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.vellarex.TestWorld;

import java.nio.file.Files;

import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;

class GoetyAbsentTest {
    @Test
    void withoutGoetyTheModsSoulsAreUsed() throws Exception {
        TestWorld world = new TestWorld();
        // The server file is replaced by one holding only soulSource, and it is reloaded before
        // the kill.
        Files.writeString(TestWorld.RUN_DIR.resolve("config/dungeons_totems-server.toml"), "soulSource = \"goety\"\n");
        ConfigTracker.load(TestWorld.RUN_DIR, ModConfig.Type.SERVER);
        world.killZombies(1);
        assertFalse(GoetySouls.active());
        assertEquals(5, world.souls());
    }
}
