/*
 * Checks that with Curios absent, none of the artifact-slot parts take effect: no key mappings, no
 * artifact key payload channel, no Curios equip, no slot tooltip. The mod still loads, and the
 * wind horn still works when used from the hand.
 */
package dev.vellarex.compat.curios;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;
import dev.vellarex.VellaRex;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadChannels;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

class NoCuriosTest {
    @Test
    void withoutCuriosNothingIsRegisteredAndTheModStillLoads() {
        TestWorld world = new TestWorld();
        assertTrue(Minecraft.getInstance().options.keyMappings.isEmpty());
        assertFalse(PayloadChannels.channels().containsKey(ArtifactKeyPayload.TYPE.id()));
        // The equip into the "artifact" slot is expected to be refused, because no such slot
        // exists without Curios.
        assertFalse(CuriosApi.equip(world.host.player, "artifact", 0, new ItemStack(VellaRex.WIND_HORN.get())));
        assertFalse(printed(world.run("tooltip dungeons_totems:wind_horn"), "Fits an artifact slot"));
        assertTrue(printed(world.run("gamemode creative", "give dungeons_totems:wind_horn", "use"), "wind_horn_blast"));
    }
}
