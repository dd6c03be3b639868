/*
 * Checks that the mod's server and client TOML files are generated with every spec key, its
 * default and its comment, and that edited values reach the items once the server config is
 * reloaded. The server file is shared: helpers read it, change it and write it back before
 * ConfigTracker reloads it, and only then is a new TestWorld built. The editing test restores the
 * file in a finally block so later tests in the same JVM see defaults again.
 */
package dev.vellarex.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import dev.vellarex.TestWorld;
import dev.vellarex.VellaRex;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;

class ConfigTest {
    /**
     * The server config file in the shared run directory; tests here both read and overwrite it.
     */
    private static final Path SERVER = TestWorld.RUN_DIR.resolve("config/dungeons_totems-server.toml");

    /**
     * Parses the file as TOML into a CommentedConfig, so the per-key comments can be checked as
     * well as the values.
     */
    private static CommentedConfig read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file)) {
            return new TomlParser().parse(reader);
        }
    }

    /**
     * Counts every non-table value, descending into nested tables, so a dotted key such as
     * "shielding.projectileDamage.largeFireball" adds one. The first test expects this to equal
     * the spec's size.
     */
    private static int leaves(UnmodifiableConfig config) {
        int n = 0;
        for (var e : config.entrySet()) n += e.getValue() instanceof UnmodifiableConfig sub ? leaves(sub) : 1;
        return n;
    }

    /** Writes the two values into the server file, reloads it, throws a regeneration totem and blasts a zombie 7 blocks away. */
    private static TestWorld startWith(int regenCooldown, double harvesterRadius) throws IOException {
        // The file is read, edited and rewritten as a whole, so the keys the test does not touch
        // keep the values they already had.
        CommentedConfig file = read(SERVER);
        file.set("regeneration.cooldown", regenCooldown);
        file.set("harvester.radius", harvesterRadius);
        try (Writer writer = Files.newBufferedWriter(SERVER)) {
            new TomlWriter().write(file, writer);
        }
        // The reload has to come after the write and before the TestWorld is built, or the items
        // would still use the old values.
        ConfigTracker.load(TestWorld.RUN_DIR, ModConfig.Type.SERVER);
        TestWorld world = new TestWorld();
        // Seven kills give 35 souls at 5 each, which covers the harvester (14) and the
        // regeneration totem (20) that follow.
        world.killZombies(7);
        // The harvester is used first against the zombie 7 blocks away; the totem is then selected
        // in slot 1 and thrown.
        world.run("summon minecraft:zombie 7.5 0 0.5", "give dungeons_totems:harvester", "use",
                "give dungeons_totems:totem_of_regeneration", "select 1", "use");
        return world;
    }

    private static float zombieHealth(TestWorld world) {
        // Takes the first Zombie in the level and throws if there is none.
        return world.host.level.getAllEntities().stream().filter(e -> e instanceof Zombie).map(e -> ((Zombie) e).getHealth())
                .findFirst().orElseThrow();
    }

    @Test
    void bothFilesAreWrittenWithEveryKeyItsDefaultAndComment() throws IOException {
        // The world is built only so that the config files get written before they are read.
        new TestWorld();
        CommentedConfig server = read(SERVER);
        CommentedConfig client = read(TestWorld.RUN_DIR.resolve("config/dungeons_totems-client.toml"));
        // Leaf counts equal to the spec sizes mean that no key was left out of either file.
        assertEquals(TotemConfig.SPEC.size(), leaves(server));
        assertEquals(TotemClientConfig.SPEC.size(), leaves(client));
        assertEquals(TotemConfig.COOLDOWN.getDefault(), server.<Integer>get("regeneration.cooldown"));
        assertEquals(TotemConfig.HARVESTER_RADIUS.getDefault(), server.<Double>get("harvester.radius"));
        assertEquals(TotemConfig.SHIELD_GHAST_DAMAGE.getDefault(), server.<Double>get("shielding.projectileDamage.largeFireball"));
        assertEquals(TotemConfig.SOUL_SOURCE.getDefault(), server.get("soulSource"));
        assertEquals(TotemClientConfig.BEACON_SHAKE_INTENSITY.getDefault(), client.<Integer>get("corruptedBeacon.shakeIntensity"));
        // The comment carries both the description and the allowed range of 1 to 600 seconds.
        assertTrue(server.getComment("regeneration.cooldown").contains("Cooldown after throwing, in seconds.\n Range: 1 ~ 600"));
    }

    @Test
    void editedValuesChangeTheItemsAndOutOfRangeOnesFallBackToDefault() throws IOException {
        try {
            // A 5-second cooldown at 20 ticks per second is 100 ticks. A radius of 8 reaches the
            // zombie 7 blocks away, so it drops from 20 to 10 health.
            TestWorld edited = startWith(5, 8.0);
            assertEquals(100, edited.host.player.getCooldowns().remainingTicks(VellaRex.TOTEM.get()));
            assertEquals(10f, zombieHealth(edited));

            // Both values lie outside their ranges. The cooldown falls back to its default of 30
            // seconds (600 ticks), and the radius falls back to a value that does not reach 7
            // blocks, so the zombie keeps 20 health.
            TestWorld outOfRange = startWith(0, 100.0);
            assertEquals(600, outOfRange.host.player.getCooldowns().remainingTicks(VellaRex.TOTEM.get()));
            assertEquals(20f, zombieHealth(outOfRange));
            // The out-of-range value is also corrected in the file on disk, not only in memory.
            assertEquals(30, read(SERVER).<Integer>get("regeneration.cooldown"));
        } finally {
            // The edited file is removed and the config reloaded, so later tests do not run with
            // the edited values.
            Files.delete(SERVER);
            ConfigTracker.load(TestWorld.RUN_DIR, ModConfig.Type.SERVER);
        }
    }
}
