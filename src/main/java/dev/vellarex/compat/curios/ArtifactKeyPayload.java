/*
 * Carries an artifact key press or release from client to server, naming the artifact slot it
 * concerns, and hands it to ArtifactSlots.activate.
 */
package dev.vellarex.compat.curios;

import dev.vellarex.VellaRex;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ArtifactKeyPayload(int slot, boolean pressed) implements CustomPacketPayload {
    public static final Type<ArtifactKeyPayload> TYPE = new Type<>(VellaRex.id("artifact_key"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ArtifactKeyPayload> CODEC = StreamCodec.of(
            (buffer, packet) -> {
                // Written as slot then pressed, and the decoder reads them in the same order;
                // changing one side without the other corrupts every packet.
                buffer.writeVarInt(packet.slot);
                buffer.writeBoolean(packet.pressed);
            },
            buffer -> new ArtifactKeyPayload(buffer.readVarInt(), buffer.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Channel version "1", marked optional so a peer without this channel can still connect.
        // The slot is not range-checked here; activate rejects anything outside 0 to 2.
        event.registrar("1").optional().playToServer(
                TYPE,
                CODEC,
                (packet, context) -> ArtifactSlots.activate(
                        context.player(),
                        packet.slot,
                        packet.pressed));
    }
}
