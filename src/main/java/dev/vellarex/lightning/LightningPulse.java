/*
 * Carries one Lightning Rod strike's centre, radius and start time to the client: CODEC encodes it
 * and register hands each received pulse to SoulClientPackets.lightning. Apart from the packet, a
 * weak map keyed by level holds a Visual list per level, which the map releases once the level
 * itself is no longer referenced.
 */
package dev.vellarex.lightning;

import dev.vellarex.VellaRex;
import dev.vellarex.client.souls.SoulClientPackets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Server-to-client payload for one Lightning Rod strike's visual.
 */
public record LightningPulse(double x, double y, double z, float radius, long startTime) implements CustomPacketPayload {
    /**
     * The same id names the payload at registration and in type(), so the channel recognises it.
     */
    public static final Type<LightningPulse> TYPE = new Type<>(VellaRex.id("lightning_pulse"));
    /**
     * Three doubles, a float, then a long, in the same order on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LightningPulse> CODEC = StreamCodec.of(
            (buffer, pulse) -> {
                // Field order must match the reads in the decoder; each strike takes 36 bytes
                // (three 8-byte doubles, a 4-byte float, an 8-byte long).
                buffer.writeDouble(pulse.x);
                buffer.writeDouble(pulse.y);
                buffer.writeDouble(pulse.z);
                buffer.writeFloat(pulse.radius);
                buffer.writeLong(pulse.startTime);
            },
            buffer -> new LightningPulse(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                    buffer.readFloat(), buffer.readLong())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record Visual(LightningPulse pulse, long start) {}

    private static final Map<Level, List<Visual>> VISUALS = new WeakHashMap<>();

    /**
     * computeIfAbsent hands back the same list on each later call for that level, so entries added
     * through it persist until removed or the level is released.
     */
    public static List<Visual> visuals(Level level) {
        return VISUALS.computeIfAbsent(level, ignored -> new ArrayList<>());
    }

    /**
     * Registered under network version 2, which client and server must agree on; the handler runs
     * only on the receiving client.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("2").playToClient(TYPE, CODEC, (pulse, context) -> SoulClientPackets.lightning(pulse));
    }
}
