/*
 * Carries an item and a hand that together identify a player's ongoing item use, and stops that
 * use when applied. The `send` method applies the message on the calling side first; on the server
 * it then sends the same message to that player's client, where the registered handler applies it
 * again. The `apply` method does nothing unless the player is still using that exact item in that
 * hand, so applying it twice is harmless. When the stopped item is the beacon, `apply` also calls
 * `BeaconMovement.removeModifier`.
 */
package dev.vellarex.common;

import dev.vellarex.VellaRex;
import dev.vellarex.beacon.BeaconMovement;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ArtifactUseStop(Item item, InteractionHand hand) implements CustomPacketPayload {
    public static final Type<ArtifactUseStop> TYPE = new Type<>(VellaRex.id("artifact_use_stop"));
    /**
     * Delegates to `write` and `read`, so the wire format is the item's numeric registry id as a
     * VarInt followed by the hand; `read` must consume them in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArtifactUseStop> CODEC = StreamCodec.of(
            (b, p) -> p.write(b),
            b -> read(b));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void write(FriendlyByteBuf b) {
        b.writeVarInt(BuiltInRegistries.ITEM.getId(item));
        b.writeEnum(hand);
    }

    public static ArtifactUseStop read(FriendlyByteBuf b) {
        return new ArtifactUseStop(BuiltInRegistries.ITEM.byId(b.readVarInt()), b.readEnum(InteractionHand.class));
    }

    public void apply(Player player) {
        // A stale or repeated stop, such as when the use already ended or moved to another item or
        // hand, returns here without effect.
        if (!player.isUsingItem() || player.getUsedItemHand() != hand || !player.getUseItem().is(item)) return;
        player.stopUsingItem();
        if (item == VellaRex.BEACON.get())
            BeaconMovement.removeModifier(player);
    }

    public static void send(Player player, Item item, InteractionHand hand) {
        ArtifactUseStop message = new ArtifactUseStop(item, hand);
        // Apply on this side first, then tell the player's client.
        message.apply(player);
        // On a client-side player only the local apply runs.
        if (player instanceof ServerPlayer server)
            PacketDistributor.sendToPlayer(server, message);
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Registered as play-to-client only, so clients accept this payload from the server but
        // never send it.
        event.registrar("1").playToClient(TYPE, CODEC, (packet, context) ->
                packet.apply(context.player()));
    }
}
