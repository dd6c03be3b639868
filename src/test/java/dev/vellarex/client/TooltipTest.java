/*
 * Checks the tooltip of all eight artifacts in the default panel style, then in the vanilla style
 * chosen in the client config. The server config is written and loaded before the TestWorld is
 * created, and the cooldown it sets is read back from both styles. The client config is then
 * written and reloaded against the same world, so the second style applies without a new world.
 */
package dev.vellarex.client;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;

import java.nio.file.Files;
import java.util.List;

import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;

class TooltipTest {
    /**
     * Item ids without their namespace; each one must render the full panel.
     */
    private static final List<String> ITEMS = List.of("totem_of_regeneration", "totem_of_shielding", "totem_of_casting",
            "corrupted_beacon", "wind_horn", "death_cap_mushroom", "harvester", "lightning_rod");

    @Test
    void dungeonsPanelOrVanillaLinesWithStatsFromTheConfigs() throws Exception {
        Files.writeString(TestWorld.RUN_DIR.resolve("config/dungeons_totems-server.toml"), "[regeneration]\ncooldown = 5\n");
        ConfigTracker.load(TestWorld.RUN_DIR, ModConfig.Type.SERVER);
        TestWorld world = new TestWorld();
        for (String item : ITEMS) {
            List<String> panel = world.run("tooltip dungeons_totems:" + item);
            // Each panel draws an "ARTIFACT" heading in the mod's heading font.
            assertTrue(panel.stream().anyMatch(l -> l.matches(".*text \"ARTIFACT\" at .* font dungeons_totems:heading")), item);
            assertTrue(printed(panel, "[gui] item dungeons_totems:" + item), item);
            assertTrue(printed(panel, "text \"Souls"), item);
            // Each panel's fills use 14 colours.
            assertTrue(printed(panel, "fills in 14 colours"), item);
            // In panel style neither the vanilla tooltip nor an untranslated tooltip key appears.
            assertFalse(printed(panel, "tooltip at") || printed(panel, "tooltip.dungeons_totems"), item);
        }
        // The configured cooldown is printed as "5" at (99.0, 55.0) on the regeneration panel.
        assertTrue(printed(world.run("tooltip dungeons_totems:totem_of_regeneration"), "text \"5\" at (99.0, 55.0)"));

        Files.writeString(TestWorld.RUN_DIR.resolve("config/dungeons_totems-client.toml"), "tooltipStyle = \"vanilla\"\n");
        ConfigTracker.load(TestWorld.RUN_DIR, ModConfig.Type.CLIENT);
        List<String> vanilla = world.run("tooltip dungeons_totems:totem_of_regeneration");
        assertTrue(printed(vanilla, ": Totem of Regeneration | Thrown, it heals"));
        assertTrue(printed(vanilla, "| Cooldown: 5 s |"));
        assertTrue(printed(vanilla, "| Throw to heal players and pets nearby | Reusable after its cooldown"));
        assertFalse(printed(vanilla, "ARTIFACT"));
    }
}
