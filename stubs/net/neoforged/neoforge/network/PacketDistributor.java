// Stand-in for NeoForge's PacketDistributor: picks the receiving players by the rules it names.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadChannels;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadChannels.toClient(player, payload);
    }

    /** Every player in the level within the radius of the point, except the excluded one. */
    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
            CustomPacketPayload payload) {
        for (ServerPlayer player : level.players()) {
            if (player == excluded || player.distanceToSqr(x, y, z) >= radius * radius) continue;
            sendToPlayer(player, payload);
        }
    }

    /** From this client to the server, handled there with the client's server-side player. */
    public static void sendToServer(CustomPacketPayload payload) {
        PayloadChannels.toServer(net.minecraft.client.Minecraft.getInstance().getConnection().serverPlayer(), payload);
    }

    private PacketDistributor() {}
}
