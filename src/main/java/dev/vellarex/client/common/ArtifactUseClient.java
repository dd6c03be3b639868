/*
 * Applies an artifact-use stop message to the local player, and silently drops it when there is no
 * client player yet.
 */
package dev.vellarex.client.common;

import dev.vellarex.common.ArtifactUseStop;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Client-only handling of artifact-use stops. */
public final class ArtifactUseClient {
    public static void apply(ArtifactUseStop message) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) message.apply(player);
    }

    private ArtifactUseClient() {}
}
