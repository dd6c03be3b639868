/*
 * Network payload for mushroom visuals, plus a client-side per-level store exposed through pulses.
 * The codec writes the fields in declaration order, with kind as one byte. On receipt, the handler
 * prunes expired pulses, replaces a player's earlier burst, caps footprints per player and the
 * whole list at 512, then appends the new pulse.
 */
package dev.vellarex.mushroom;

import dev.vellarex.VellaRex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record MushroomPulse(UUID player, int kind, long start, double x, double y, double z, float yaw, boolean left)
        implements CustomPacketPayload {
    public static final Type<MushroomPulse> TYPE = new Type<>(VellaRex.id("mushroom_pulse"));
    /**
     * The reader must mirror the writer's field order exactly.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MushroomPulse> CODEC = StreamCodec.of(
            (b, pulse) -> { b.writeUUID(pulse.player); b.writeByte(pulse.kind); b.writeLong(pulse.start); b.writeDouble(pulse.x); b.writeDouble(pulse.y); b.writeDouble(pulse.z); b.writeFloat(pulse.yaw); b.writeBoolean(pulse.left); },
            b -> new MushroomPulse(b.readUUID(), b.readByte(), b.readLong(), b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.readBoolean()));
    /**
     * Weak level keys let a discarded client level and its pulses be collected.
     */
    private static final Map<Level, List<MushroomPulse>> PULSES = new WeakHashMap<>();
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    /**
     * Creates the list on first access, so callers never get null.
     */
    public static List<MushroomPulse> pulses(Level level) { return PULSES.computeIfAbsent(level, ignored -> new ArrayList<>()); }
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(TYPE, CODEC, (pulse, context) -> {
            // Kind 0 is the start burst, kind 1 a footprint; expire old ones and keep at most six footprints per player.
            Level level = context.player().level(); List<MushroomPulse> list = pulses(level);
            // A pulse expires once game time minus its start exceeds its kind's window; a new
            // burst also evicts the same player's older burst.
            list.removeIf(old -> level.getGameTime() - old.start > (old.kind == 0 ? MushroomVisuals.ENCASE_TICKS : MushroomVisuals.PRINT_TICKS) || (pulse.kind == 0 && old.kind == 0 && old.player.equals(pulse.player)));
            long footprints = list.stream().filter(old -> old.kind == 1 && old.player.equals(pulse.player)).count();
            // Removes only that player's oldest footprint, the first in insertion order.
            if (pulse.kind == 1 && footprints >= MushroomVisuals.PRINT_LIMIT) for (int i = 0; i < list.size(); i++) if (list.get(i).kind == 1 && list.get(i).player.equals(pulse.player)) { list.remove(i); break; }
            // The global cap drops the oldest entry of any kind.
            if (list.size() >= 512) list.removeFirst();
            list.add(pulse);
        });
    }
}
