/*
 * A server-to-client payload with a balance, the maximum, the settings snapshot and a rejection
 * flag. register binds it play-to-client under version "2". On arrival, apply stores the settings
 * for SoulSettings.effective and writes the values into the receiving player's persistent data
 * under display keys.
 */
package dev.vellarex.souls;

import dev.vellarex.VellaRex;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record SoulSync(int balance, int maximum, SoulSettings settings, boolean rejected) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SoulSync> TYPE = new CustomPacketPayload.Type<>(VellaRex.id("soul_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SoulSync> CODEC = StreamCodec.of(
            (buffer, packet) -> packet.write(buffer),
            SoulSync::read
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Field order here must match read.
     */
    public void write(FriendlyByteBuf buffer) {
        buffer.writeVarInt(balance);
        buffer.writeVarInt(maximum);
        settings.write(buffer);
        buffer.writeBoolean(rejected);
    }

    public static SoulSync read(FriendlyByteBuf buffer) {
        return new SoulSync(buffer.readVarInt(), buffer.readVarInt(), SoulSettings.read(buffer), buffer.readBoolean());
    }

    public void apply(Player player) {
        SoulSettings.receive(settings);
        CompoundTag data = player.getPersistentData();
        // Counts gains only on the client outside Goety mode, and only when an earlier balance is
        // known and the new one is higher; the count is capped at 2.
        if (!settings.goety() && player.level().isClientSide && data.contains("dungeons_totems:soul_balance") && balance > data.getInt("dungeons_totems:soul_balance")) {
            data.putInt("dungeons_totems:soul_icon_gains", Math.min(2, data.getInt("dungeons_totems:soul_icon_gains") + 1));
        }
        data.putInt("dungeons_totems:soul_balance", balance);
        data.putInt("dungeons_totems:soul_maximum", maximum);
        data.putBoolean("dungeons_totems:soul_enabled", settings.enabled());
        if (rejected) {
            // Marks the flash to end 8 ticks after the current game time.
            data.putLong("dungeons_totems:soul_flash", player.level().getGameTime() + 8L);
        }
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("2").playToClient(TYPE, CODEC, (packet, context) -> packet.apply(context.player()));
    }
}
