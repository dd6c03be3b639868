/*
 * Payload the server sends to one player on every tick a casting totem affects them, plus once
 * when it stops. The handler replays the extra cooldown ticks on the client and stores an expiry
 * game time in the player's persistent data.
 */
package dev.vellarex.casting;

import dev.vellarex.VellaRex;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server-synchronized per-tick tempo pulse. */
public record CastingPulse(int bonus, boolean active) implements CustomPacketPayload {
    public static final Type<CastingPulse> TYPE = new Type<>(VellaRex.id("casting_pulse"));
    /**
     * The encoder writes a varint then a boolean, and the decoder must read them back in that same
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CastingPulse> CODEC = StreamCodec.of(
            (buffer, pulse) -> {
                buffer.writeVarInt(pulse.bonus);
                buffer.writeBoolean(pulse.active);
            },
            buffer -> new CastingPulse(buffer.readVarInt(), buffer.readBoolean()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void register(RegisterPayloadHandlersEvent event) {
        // "2" is the registrar's version string; both sides register the payload under it.
        event.registrar("2")
                .playToClient(TYPE, CODEC, (CastingPulse pulse, IPayloadContext context) -> {
                    Player player = context.player();
                    // The same clamp and totem-shift logic as the server runs here, so the
                    // client's cooldown display keeps pace with the server.
                    CastingCooldowns.advanceBonus(player.getCooldowns(), pulse.bonus);
                    // Marks casting as active for a few ticks past the latest pulse.
                    player.getPersistentData().putLong("dungeons_totems:casting_until",
                            pulse.active ? player.level().getGameTime() + 5L : 0L);
                });
    }
}
