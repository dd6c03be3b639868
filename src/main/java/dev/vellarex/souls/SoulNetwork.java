/*
 * Sets up the Forge SimpleChannel for soul messages and sends them from the server. register must
 * run before any send; it registers SoulSync as id 0 and SoulWisp as id 1, both server-to-client
 * only. Incoming packets are handed to the main thread and reach SoulClientPackets only on the
 * physical client. send targets one player, and near targets players around a point in a level's
 * dimension.
 */
package dev.vellarex.souls;

import dev.vellarex.VellaRex;
import dev.vellarex.client.souls.SoulClientPackets;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class SoulNetwork {
    /**
     * Client and server must present this exact version string; a mismatch on either side rejects
     * the channel.
     */
    private static final String PROTOCOL = "2";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        VellaRex.id("souls"), () -> PROTOCOL,
        PROTOCOL::equals, PROTOCOL::equals
    );

    public static void register() {
        CHANNEL.registerMessage(0, SoulSync.class, (p, b) -> p.write(b), SoulSync::read,
            SoulNetwork::sync, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // The encoder writes x, y, z, target and count in that order, and the decoder below reads
        // them back in the same order; changing one without the other corrupts every wisp.
        CHANNEL.registerMessage(1, SoulWisp.class, (p, b) -> {
                b.writeDouble(p.x());
                b.writeDouble(p.y());
                b.writeDouble(p.z());
                b.writeVarInt(p.target());
                b.writeVarInt(p.count());
            }, b -> new SoulWisp(b.readDouble(), b.readDouble(), b.readDouble(), b.readVarInt(),
                b.readVarInt()),
            SoulNetwork::wisp, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    private static void sync(SoulSync packet, Supplier<NetworkEvent.Context> supplier) {
        var context = supplier.get();
        // enqueueWork defers to the main thread, and DistExecutor keeps the client-only
        // SoulClientPackets class from being touched on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> SoulClientPackets.sync(packet)));
        context.setPacketHandled(true);
    }

    private static void wisp(SoulWisp packet, Supplier<NetworkEvent.Context> supplier) {
        var context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> SoulClientPackets.wisp(packet)));
        context.setPacketHandled(true);
    }

    public static void send(ServerPlayer player, SoulSync packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void near(ServerLevel level, double x, double y, double z, double range,
            SoulWisp packet) {
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
            x, y, z, range, level.dimension())), packet);
    }

    private SoulNetwork() {}
}
