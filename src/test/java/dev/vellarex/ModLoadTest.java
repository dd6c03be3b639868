/*
 * Boots the mod once through TestWorld and checks what the loader left behind: the exact number of
 * this mod's entries in several registries, the creative tab's item order, and a registered
 * network channel for each named payload.
 */
package dev.vellarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadChannels;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;

class ModLoadTest {
    /**
     * Counts only ids in this mod's namespace, so entries from the game or other mods never change
     * the totals; an empty iterable gives 0.
     */
    private static long count(Iterable<ResourceLocation> ids) {
        long n = 0;
        for (ResourceLocation id : ids) if (id.getNamespace().equals(VellaRex.MOD_ID)) n++;
        return n;
    }

    @Test
    void loaderRegistersEverythingFromTheModsOwnWiring() {
        // Built only so TestWorld's static block loads the mod before the registries are read; the
        // instance itself is not used.
        new TestWorld();
        assertEquals(8, count(BuiltInRegistries.ITEM.keySet()));
        assertEquals(4, count(BuiltInRegistries.ENTITY_TYPE.keySet()));
        assertEquals(1, count(BuiltInRegistries.MOB_EFFECT.keySet()));
        assertEquals(34, count(BuiltInRegistries.SOUND_EVENT.keySet()));
        assertEquals(4, count(NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.keySet()));
        assertEquals(List.of("totem_of_regeneration", "totem_of_shielding", "totem_of_casting", "corrupted_beacon",
                        "wind_horn", "death_cap_mushroom", "harvester", "lightning_rod"),
                VellaRex.TAB.get().getDisplayItems().stream().map(ItemStack::getItem)
                        .map(item -> BuiltInRegistries.ITEM.getKey(item).getPath()).toList());
        for (String payload : List.of("casting_pulse", "harvester_pulse", "lightning_pulse", "wind_horn_pulse", "soul_sync",
                "artifact_use_stop", "soul_wisp", "mushroom_pulse"))
            assertTrue(PayloadChannels.channels().containsKey(VellaRex.id(payload)), payload);
    }
}
