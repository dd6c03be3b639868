/*
 * A snapshot of soul config values that the server sends to clients. capture reads live config,
 * receive stores the copy from the server, effective prefers that copy, and clear drops it. write
 * and read must keep the same field order, or every later field is read wrongly.
 */
package dev.vellarex.souls;

import dev.vellarex.common.TotemConfig;
import dev.vellarex.compat.goety.GoetySouls;

import net.minecraft.network.FriendlyByteBuf;

public record SoulSettings(boolean enabled, int regeneration, int shielding, int casting, int horn, int beacon, int mushroom, boolean goety, double exchangeRate, int lightning, int harvester) {
    /**
     * Shared by the whole process; null until receive is called.
     */
    private static SoulSettings received;

    /**
     * Defaults Goety off, exchange rate 1.0, lightning cost 5 and harvester cost 14.
     */
    public SoulSettings(boolean enabled, int regeneration, int shielding, int casting, int horn, int beacon, int mushroom) {
        this(enabled, regeneration, shielding, casting, horn, beacon, mushroom, false, 1.0, 5, 14);
    }

    public int converted(int cost) {
        // Rounds the product up into Goety energy, e.g. cost 3 at rate 2.5 gives 7.5, so 8. The
        // product is a double, and Math.min caps it before the int cast.
        return goety ? (int) Math.min(Integer.MAX_VALUE, Math.ceil(cost * exchangeRate)) : cost;
    }

    public static SoulSettings capture() {
        return new SoulSettings(
                SoulService.value(TotemConfig.SOULS_ENABLED),
                SoulService.value(TotemConfig.REGEN_SOUL_COST),
                SoulService.value(TotemConfig.SHIELD_SOUL_COST),
                SoulService.value(TotemConfig.CASTING_SOUL_COST),
                SoulService.value(TotemConfig.WIND_HORN_SOUL_COST),
                SoulService.value(TotemConfig.BEACON_SOUL_RATE),
                SoulService.value(TotemConfig.DEATH_CAP_SOUL_COST),
                GoetySouls.active(),
                SoulService.value(TotemConfig.GOETY_ENERGY_PER_SOUL),
                SoulService.value(TotemConfig.LIGHTNING_ROD_SOUL_COST),
                SoulService.value(TotemConfig.HARVESTER_SOUL_COST)
        );
    }

    public static SoulSettings effective() {
        return received == null ? capture() : received;
    }

    public static void receive(SoulSettings settings) {
        received = settings;
    }

    public static void clear() {
        received = null;
    }

    /**
     * Costs are written as varints, so small values take fewer bytes.
     */
    public void write(FriendlyByteBuf buffer) {
        buffer.writeBoolean(enabled);
        buffer.writeVarInt(regeneration);
        buffer.writeVarInt(shielding);
        buffer.writeVarInt(casting);
        buffer.writeVarInt(horn);
        buffer.writeVarInt(beacon);
        buffer.writeVarInt(mushroom);
        buffer.writeBoolean(goety);
        buffer.writeDouble(exchangeRate);
        buffer.writeVarInt(lightning);
        buffer.writeVarInt(harvester);
    }

    public static SoulSettings read(FriendlyByteBuf buffer) {
        return new SoulSettings(buffer.readBoolean(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean(), buffer.readDouble(), buffer.readVarInt(), buffer.readVarInt());
    }
}
