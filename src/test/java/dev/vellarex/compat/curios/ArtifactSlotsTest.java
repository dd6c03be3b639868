/*
 * Runs the artifact-slot features against a host booted with Curios. It covers three slots that
 * accept only artifacts, artifact_N keys that use slot N-1 on the server as if the item were held
 * in the hand, a held corrupted-beacon key that channels until it is released or its beacon leaves
 * the slot, and the HUD and tooltip. Each test starts from world(), which first releases every
 * artifact key and drains its queued clicks, so no key state carries over from an earlier test.
 */
package dev.vellarex.compat.curios;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;
import dev.vellarex.VellaRex;
import dev.vellarex.beacon.BeaconMovement;
import dev.vellarex.client.compat.ArtifactClient;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.HostLog;
import net.neoforged.fml.loading.HostLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Curios present: this class boots the host itself (its own JVM, see pom.xml) before TestWorld would. */
class ArtifactSlotsTest {
    @BeforeAll
    static void bootWithCurios() throws Exception {
        HostLog.setOut(null);
        // Boots from a fresh temporary run directory with Curios listed, separate from TestWorld's
        // own run directory.
        HostLoader.load(Files.createTempDirectory("curios-run"), List.of("curios"));
    }

    /** A creative player (no soul costs) with these artifacts in slots 0, 1, ...; every key up. */
    private static TestWorld world(String... artifacts) {
        for (KeyMapping key : ArtifactClient.KEYS) {
            // Releasing each key and consuming clicks until none are left clears any press that an
            // earlier test left queued.
            key.press(false);
            while (key.consumeClick()) { }
        }
        TestWorld world = new TestWorld();
        world.run("gamemode creative");
        // Without a slot number, each equip fills the next free artifact slot.
        for (String artifact : artifacts) world.run("equip dungeons_totems:" + artifact);
        return world;
    }

    @Test
    void playersHaveThreeArtifactSlotsThatTakeOnlyArtifacts() {
        TestWorld world = world("wind_horn", "harvester");
        // An explicit slot index of 2 is given here, and the non-artifact item is refused.
        assertTrue(printed(world.run("equip minecraft:stick 2"), "artifact slot 2 refuses minecraft:stick"));
        // With no index, the totem takes the one free slot left, index 2, as the listed contents
        // and the next check show.
        assertTrue(printed(world.run("equip dungeons_totems:totem_of_casting"),
                "artifact [1 dungeons_totems:wind_horn, 1 dungeons_totems:harvester, 1 dungeons_totems:totem_of_casting]"));
        assertTrue(ArtifactSlots.get(world.host.player, 2).is(VellaRex.CASTING.get()));
    }

    @Test
    void keyUsesTheSlotsArtifactOnTheServerAsFromTheHand() {
        // The key names count from 1 and the slots from 0: artifact_1 sends slot=0. A tap produces
        // a pressed=true payload followed by pressed=false.
        List<String> totem = world("totem_of_regeneration").run("key artifact_1 tap");
        assertTrue(printed(totem, "ArtifactKeyPayload[slot=0, pressed=true]"));
        assertTrue(printed(totem, "added dungeons_totems:regeneration_totem"));
        assertTrue(printed(totem, "ArtifactKeyPayload[slot=0, pressed=false]"));
        assertTrue(printed(world("wind_horn").run("key artifact_1"), "wind_horn_blast"));
        // The harvester gets a zombie 2 blocks away to hit; the check only looks for its blast
        // sound.
        assertTrue(printed(world("harvester").run("summon minecraft:zombie 2 0 0.5", "key artifact_1"), "harvester_blast"));
        TestWorld mushroom = world("death_cap_mushroom");
        mushroom.run("key artifact_1");
        // Using the mushroom through the key applies the same effect as eating it from the hand.
        assertTrue(mushroom.host.player.hasEffect(VellaRex.MUSHROOMIZED));
    }

    @Test
    void heldKeyChannelsTheBeaconUntilReleasedAndBlocksOtherKeys() {
        TestWorld world = world("corrupted_beacon", "wind_horn");
        // After the key is held for 10 ticks with the zombie in view, the beacon channel should be
        // running.
        world.run("summon minecraft:zombie 0.5 0 6", "look 0.5 1.2 6", "key artifact_1", "tick 10");
        assertNotNull(BeaconMovement.active(world.host.player));
        // Within four more ticks the beacon hits the aimed zombie for 2.0.
        assertTrue(printed(world.run("tick 4"), "took 2.0 (dungeons_totems:corrupted_beacon"));
        // While the channel holds, a press and release of the second key must not fire the wind
        // horn.
        assertFalse(printed(world.run("key artifact_2", "key artifact_2 release"), "wind_horn_blast"));
        // Only releasing the key that started the channel ends it and removes the channel effect.
        assertTrue(printed(world.run("key artifact_1 release"), "removed dungeons_totems:beacon_channel"));
        assertNull(BeaconMovement.active(world.host.player));
    }

    @Test
    void channelIgnoresOtherSlotsReleasesAndEndsWhenItsBeaconLeavesTheSlot() {
        TestWorld world = world("wind_horn", "corrupted_beacon");
        // The beacon sits in slot 1, so artifact_2 starts the channel. Pressing and releasing
        // artifact_1 is expected to leave it running.
        world.run("key artifact_2", "key artifact_1", "key artifact_1 release", "tick 2");
        assertNotNull(BeaconMovement.active(world.host.player));
        // Replacing the beacon in its slot stops the channel within one tick, while artifact_2 is
        // still held.
        world.run("equip dungeons_totems:harvester 1", "tick");
        assertNull(BeaconMovement.active(world.host.player));
        world.run("key artifact_2 release");
    }

    @Test
    void hudShowsSlotsCooldownsAndKeyLabelsAndTheTooltipNamesTheSlot() {
        TestWorld world = world("wind_horn", "harvester");
        List<String> frame = world.run("key artifact_1 tap", "frame");
        // Slot items are drawn 28 pixels apart, at x 13 and 41, on the same row.
        assertTrue(printed(frame, "[gui] item dungeons_totems:wind_horn at (13.0, 211.0)"));
        assertTrue(printed(frame, "[gui] item dungeons_totems:harvester at (41.0, 211.0)"));
        // After the wind horn is tapped, a cooldown label "10" is drawn on slot 0.
        assertTrue(printed(frame, "[gui] text \"10\" at (15.0, 215.0)"));
        // Each of the three slots shows "Not Bound", because no key is bound in the test client.
        assertEquals(3, frame.stream().filter(l -> l.contains("text \"Not Bound\"")).count());
        assertTrue(printed(world.run("tooltip dungeons_totems:harvester"), "text \"Fits an artifact slot\""));
        // A non-artifact item gets no slot line in its tooltip.
        assertFalse(printed(world.run("tooltip minecraft:stick"), "Fits an artifact slot"));
    }
}
