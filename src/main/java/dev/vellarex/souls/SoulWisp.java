package dev.vellarex.souls;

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
 * Server-to-client payload for souls gained from a kill: they fly from the victim's middle to the
 * entity with network id target. count is the number of souls gained.
 */
public record SoulWisp(double x, double y, double z, int target, int count) implements CustomPacketPayload {
    public static final Type<SoulWisp> TYPE = new Type<>(VellaRex.id("soul_wisp"));
    /**
     * Three doubles, then the target and the count as var-ints.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SoulWisp> CODEC = StreamCodec.of(
            (buffer, wisp) -> {
                buffer.writeDouble(wisp.x);
                buffer.writeDouble(wisp.y);
                buffer.writeDouble(wisp.z);
                buffer.writeVarInt(wisp.target);
                buffer.writeVarInt(wisp.count);
            },
            buffer -> new SoulWisp(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                    buffer.readVarInt(), buffer.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * One received wisp waiting for the client to turn it into flying orbs.
     */
    public record Flight(SoulWisp packet) {}

    /**
     * Keyed weakly by level, so the entries of a dropped level can be collected.
     */
    private static final Map<Level, List<Flight>> FLIGHTS = new WeakHashMap<>();

    public static List<Flight> flights(Level level) {
        return FLIGHTS.computeIfAbsent(level, ignored -> new ArrayList<>());
    }

    public static void clear() {
        FLIGHTS.clear();
    }

    public void apply(Level level) {
        flights(level).add(new Flight(this));
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("2").playToClient(TYPE, CODEC, (wisp, context) -> SoulClientPackets.wisp(wisp));
    }
}
