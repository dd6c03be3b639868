/*
 * Checks the loot modifiers. All four load without errors, and each adds its item only to its own
 * chest table, at roughly its chance. Each table is rolled 2000 times, and the item's count is
 * read from the last line of the loot output with a regex.
 */
package dev.vellarex.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.neoforge.common.loot.LootModifierManager;
import org.junit.jupiter.api.Test;

class LootModifierTest {
    @Test
    void eachModifierAddsItsItemOnlyToItsChestAtItsChance() {
        TestWorld world = new TestWorld();
        assertEquals(List.of(), LootModifierManager.errors());
        assertEquals(4, LootModifierManager.modifiers().size());
        // item -> table and expected count in 2000 rolls (chance × 2000)
        Map<String, Object[]> files = Map.of(
                "corrupted_beacon", new Object[] {"end_city_treasure", 200},
                "death_cap_mushroom", new Object[] {"simple_dungeon", 300},
                "harvester", new Object[] {"ancient_city", 200},
                "lightning_rod", new Object[] {"pillager_outpost", 300});
        files.forEach((item, f) -> {
            String line = world.run("loot minecraft:chests/" + f[0] + " 2000").getLast();
            Matcher m = Pattern.compile("\\{dungeons_totems:" + item + "=(\\d+)}").matcher(line);
            assertTrue(m.find(), line);
            // The count may miss the expectation by 75 either way. At 10% chance that is 200 ± 75;
            // at 15% it is 300 ± 75.
            assertEquals((int) f[1], Integer.parseInt(m.group(1)), 75, line);
        });
        // A table with no modifier reports that nothing was added.
        assertTrue(world.run("loot minecraft:chests/village/village_weaponsmith 2000").getLast().endsWith("nothing added"));
    }
}
