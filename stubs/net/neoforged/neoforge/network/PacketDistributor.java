// Stand-in for NeoForge's PacketDistributor: picks the receiving players by the rules it names.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.PayloadChannels;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        PayloadChannels.toClient(player, payload);
        for (CustomPacketPayload p : more) PayloadChannels.toClient(player, p);
    }

    /** Every player in the level within the radius of the point, except the excluded one. */
    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
            CustomPacketPayload payload, CustomPacketPayload... more) {
        for (ServerPlayer player : level.players()) {
            if (player == excluded || player.distanceToSqr(x, y, z) >= radius * radius) continue;
            sendToPlayer(player, payload, more);
        }
    }

    /** From this client to the server, handled there with the client's server-side player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        var server = net.minecraft.client.Minecraft.getInstance().getConnection().serverPlayer();
        PayloadChannels.toServer(server, payload);
        for (CustomPacketPayload p : more) PayloadChannels.toServer(server, p);
    }

    private PacketDistributor() {}
}
