// Host stand-in for NeoForge's payload network: each payload is written with its codec into a byte
// buffer, read back, and handed to the handler registered for it on the receiving side.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.HostLog;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadChannels {
    public enum Direction { TO_CLIENT, TO_SERVER }

    public record Channel<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, Direction direction, String version) {}

    private static final Map<ResourceLocation, Channel<?>> CHANNELS = new LinkedHashMap<>();

    static void add(Channel<?> channel) {
        if (CHANNELS.putIfAbsent(channel.type().id(), channel) != null)
            throw new IllegalStateException("Payload " + channel.type().id() + " registered twice");
    }

    public static Map<ResourceLocation, Channel<?>> channels() { return CHANNELS; }

    /** Sends to the client of a server player: encode, decode, handle there with the client's player. */
    public static void toClient(ServerPlayer serverPlayer, CustomPacketPayload payload) {
        deliver(payload, Direction.TO_CLIENT, serverPlayer.client, "to client of " + serverPlayer.getScoreboardName());
    }

    /** Sends from the client to the server: handled with the server's player. */
    public static void toServer(Player serverPlayer, CustomPacketPayload payload) {
        deliver(payload, Direction.TO_SERVER, serverPlayer, "to server from " + serverPlayer.getScoreboardName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, Direction direction, Player receiver, String route) {
        Channel channel = CHANNELS.get(payload.type().id());
        if (channel == null || channel.direction() != direction)
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered " + direction);
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        channel.codec().encode(out, payload);
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(out);
        int size = in.readableBytes();
        CustomPacketPayload decoded = (CustomPacketPayload) channel.codec().decode(in);
        if (in.readableBytes() != 0) throw new IllegalStateException("Payload " + payload.type().id() + " left " + in.readableBytes() + " bytes unread");
        HostLog.line("payload", payload.type().id() + " " + route + " (" + size + " bytes): " + decoded);
        if (receiver == null) return;
        IPayloadContext context = () -> receiver;
        channel.handler().handle(decoded, context);
    }

    private PayloadChannels() {}
}
