/*
 * Checks ArtifactUseStop, the message that ends an item use on the client. The first test sets a
 * cooldown only on the server, so the client starts a use the server refuses and the server sends
 * the stop. The second applies stops directly and shows that only one matching both the item and
 * the hand ends the use.
 */
package dev.vellarex.common;

import static dev.vellarex.TestWorld.printed;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellarex.TestWorld;
import dev.vellarex.VellaRex;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;

class ArtifactUseStopTest {
    @Test
    void clientStopsTheUseTheServerRefused() {
        TestWorld world = new TestWorld();
        // The cooldown is set only on the server, so the client consumes the use and the server
        // fails it.
        List<String> log = world.run("gamemode creative", "give dungeons_totems:wind_horn",
                "cooldown dungeons_totems:wind_horn 100 server", "use");
        assertTrue(printed(log, "client CONSUME, server FAIL"));
        assertTrue(printed(log, "artifact_use_stop to client of Dev"));
        assertFalse(world.host.clientPlayer.isUsingItem());
    }

    @Test
    void aStopForAnotherItemOrHandLeavesTheUseRunning() {
        TestWorld world = new TestWorld();
        world.run("gamemode creative", "give dungeons_totems:wind_horn", "use 2 hold");
        Player client = world.host.clientPlayer;
        // A stop for the right item in the other hand, and one for another item in the right hand,
        // both leave the use running.
        new ArtifactUseStop(VellaRex.WIND_HORN.get(), InteractionHand.OFF_HAND).apply(client);
        new ArtifactUseStop(VellaRex.CASTING.get(), InteractionHand.MAIN_HAND).apply(client);
        assertTrue(client.isUsingItem());
        // Only a stop matching both the item and the main hand ends the use.
        new ArtifactUseStop(VellaRex.WIND_HORN.get(), InteractionHand.MAIN_HAND).apply(client);
        assertFalse(client.isUsingItem());
    }
}
