/*
 * Network payload and client-side store for horn pulse visuals. The server sends the wave centre,
 * radius, a target id list and the start game time. The client handler appends each received
 * pulse, with its start time, to a per-level list that render code can read through visuals.
 */
package dev.vellarex.horn;

import dev.vellarex.VellaRex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record WindHornPulse(double x, double y, double z, float radius, List<Integer> targets, long startTime)
        implements CustomPacketPayload {
    public static final Type<WindHornPulse> TYPE = new Type<>(VellaRex.id("wind_horn_pulse"));
    /**
     * The reader must consume fields in the same order the writer emits them: three doubles, a
     * float, the target list, then the long start time.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WindHornPulse> CODEC = StreamCodec.of(
            (buffer, pulse) -> {
                buffer.writeDouble(pulse.x);
                buffer.writeDouble(pulse.y);
                buffer.writeDouble(pulse.z);
                buffer.writeFloat(pulse.radius);
                // writeCollection writes a VarInt count followed by each entity id as a VarInt,
                // and readList reads them back in the same shape.
                buffer.writeCollection(pulse.targets, (buf, id) -> buf.writeVarInt(id));
                buffer.writeLong(pulse.startTime);
            },
            buffer -> new WindHornPulse(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                    buffer.readFloat(), buffer.readList(buf -> buf.readVarInt()), buffer.readLong())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Pairs a received pulse with its start tick; the handler copies pulse.startTime into start.
     */
    public record Visual(WindHornPulse pulse, long start) {}

    /**
     * Weak keys let an unloaded level and its visual list be collected without explicit cleanup.
     */
    private static final Map<Level, List<Visual>> VISUALS = new WeakHashMap<>();

    /**
     * Creates an empty list the first time a level is seen, so callers never get null.
     */
    public static List<Visual> visuals(Level level) {
        return VISUALS.computeIfAbsent(level, ignored -> new ArrayList<>());
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Registered under protocol version "2", and only the server-to-client direction is
        // handled.
        event.registrar("2").playToClient(TYPE, CODEC, (pulse, context) -> {
            visuals(context.player().level()).add(new Visual(pulse, pulse.startTime()));
        });
    }
}
