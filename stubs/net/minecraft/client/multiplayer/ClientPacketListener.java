// Stand-in for Minecraft's ClientPacketListener: the client's connection; a channel is open when its payload is registered.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadChannels;

public class ClientPacketListener {
    private net.minecraft.world.entity.player.Player serverPlayer;

    /** The server's player for this client: where payloads to the server are handled. */
    public net.minecraft.world.entity.player.Player serverPlayer() { return serverPlayer; }
    public void setServerPlayer(net.minecraft.world.entity.player.Player player) { serverPlayer = player; }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return PayloadChannels.channels().containsKey(type.id()); }
}
