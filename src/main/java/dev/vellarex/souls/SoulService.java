/*
 * Keeps each player's soul balance in a compound under DATA in persistent data. Every read, spend
 * and gain goes either to that store or, while Goety souls are active, to Goety energy through
 * GoetySouls. canUse, spend and drainBeacon note the Goety state first and refuse if it changes
 * mid-call. Failed payments go through reject, which throttles its feedback. Balance changes reach
 * the client through sync as a SoulSync packet.
 */
package dev.vellarex.souls;

import dev.vellarex.VellaRex;
import dev.vellarex.common.TotemConfig;
import dev.vellarex.common.TotemSounds;
import dev.vellarex.compat.goety.GoetySouls;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SoulService {
    public static final String DATA = "dungeons_totems:souls";

    public static <T> T value(ModConfigSpec.ConfigValue<T> config) {
        // Before the config spec loads, defaults are used, so these calls work early.
        return TotemConfig.SPEC.isLoaded() ? config.get() : config.getDefault();
    }

    /**
     * Creates the compound on first access; callers write straight into the returned tag.
     */
    public static CompoundTag data(Player player) {
        CompoundTag root = player.getPersistentData();
        if (!root.contains(DATA, Tag.TAG_COMPOUND)) {
            root.put(DATA, new CompoundTag());
        }
        return root.getCompound(DATA);
    }

    public static int balance(Player player) {
        // Goety activity is checked again after reading the Goety balance; if it switched off
        // meanwhile, the stored balance is used instead.
        if (GoetySouls.active()) {
            int goety = GoetySouls.balance(player);
            if (GoetySouls.active()) {
                return goety;
            }
        }
        // The clamped value is written back, so lowering the maximum trims saved balances on their
        // next read.
        int balance = Math.max(0, Math.min(value(TotemConfig.MAX_SOULS), data(player).getInt("balance")));
        data(player).putInt("balance", balance);
        return balance;
    }

    public static void setBalance(Player player, int amount) {
        data(player).putInt("balance", Math.max(0, Math.min(value(TotemConfig.MAX_SOULS), amount)));
        sync(player);
    }

    public static boolean free(Player player) {
        return !value(TotemConfig.SOULS_ENABLED) || player.getAbilities().instabuild;
    }

    /**
     * Costs are in souls. The beacon's per-second rate becomes a per-tick cost rounded up, e.g.
     * rate 30 gives ceil(1.5) = 2. Unlisted items cost 0.
     */
    public static int cost(Item item) {
        if (item == VellaRex.LIGHTNING_ROD.get()) {
            return value(TotemConfig.LIGHTNING_ROD_SOUL_COST);
        }
        if (item == VellaRex.HARVESTER.get()) {
            return value(TotemConfig.HARVESTER_SOUL_COST);
        }
        if (item == VellaRex.DEATH_CAP.get()) {
            return value(TotemConfig.DEATH_CAP_SOUL_COST);
        }
        if (item == VellaRex.TOTEM.get()) {
            return value(TotemConfig.REGEN_SOUL_COST);
        }
        if (item == VellaRex.SHIELD.get()) {
            return value(TotemConfig.SHIELD_SOUL_COST);
        }
        if (item == VellaRex.CASTING.get()) {
            return value(TotemConfig.CASTING_SOUL_COST);
        }
        if (item == VellaRex.WIND_HORN.get()) {
            return value(TotemConfig.WIND_HORN_SOUL_COST);
        }
        if (item == VellaRex.BEACON.get()) {
            return (int) Math.ceil(value(TotemConfig.BEACON_SOUL_RATE) / 20.0);
        }
        return 0;
    }

    public static boolean canUse(Player player, Item item) {
        boolean wasGoety = GoetySouls.active();
        // The beacon requirement is the next tick's drain including carried debt, rounded up after
        // subtracting a tiny epsilon. For example, 1.5 needs 2, but a float result just above 1.0
        // still needs only 1.
        int required = item == VellaRex.BEACON.get()
                ? (int) Math.ceil(nextBeaconDrain(player) - 1.0e-9D)
                : paymentCost(item);
        int balance = balance(player);
        // Free players pass even if the Goety state flipped; everyone else is rejected on a flip
        // or a short balance.
        if (!free(player) && (wasGoety != GoetySouls.active() || balance < required)) {
            reject(player);
            return false;
        }
        return true;
    }

    public static int paymentCost(Item item) {
        // Goety mode converts the soul cost into Goety energy.
        return GoetySouls.active() ? GoetySouls.converted(cost(item)) : cost(item);
    }

    public static boolean spend(Player player, Item item) {
        if (free(player)) {
            return true;
        }
        boolean wasGoety = GoetySouls.active();
        int amount = paymentCost(item);
        if (balance(player) >= amount && wasGoety == GoetySouls.active()) {
            if (GoetySouls.active()) {
                // A Goety spend can still fail after the balance check, so its result decides
                // success.
                if (!GoetySouls.spend(player, amount)) {
                    reject(player);
                    return false;
                }
                sync(player);
            } else {
                // setBalance clamps the new balance and also syncs it.
                setBalance(player, balance(player) - amount);
            }
            return true;
        }

        reject(player);
        return false;
    }

    /**
     * Charges the whole part of this tick's drain and carries the fraction as debt. Goety mode
     * keeps its debt under a separate key. Example, rate 30 without Goety: 1.5 needs a balance of
     * 2, charges 1 and keeps 0.5. The next tick, 0.5 + 1.5 = 2.0 charges 2 with no debt. Free
     * players and a zero rate always succeed.
     */
    public static boolean drainBeacon(Player player) {
        int rate = value(TotemConfig.BEACON_SOUL_RATE);
        if (free(player) || rate == 0) {
            return true;
        }

        boolean wasGoety = GoetySouls.active();
        double required = nextBeaconDrain(player);
        if (balance(player) < Math.ceil(required - 1.0e-9D) || wasGoety != GoetySouls.active()) {
            return false;
        }

        int charge = (int) Math.floor(required + 1.0e-9D);
        if (charge > 0) {
            if (wasGoety) {
                if (!GoetySouls.spend(player, charge)) {
                    return false;
                }
                sync(player);
            } else {
                setBalance(player, balance(player) - charge);
            }
        }
        String key = wasGoety ? "goetyBeaconDebt" : "beaconDebt";
        data(player).putDouble(key, Math.max(0.0, required - charge));
        // Reports false once this charge empties the balance.
        return balance(player) > 0;
    }

    private static double nextBeaconDrain(Player player) {
        int rate = value(TotemConfig.BEACON_SOUL_RATE);
        if (rate == 0) {
            return 0.0;
        }
        boolean goety = GoetySouls.active();
        String key = goety ? "goetyBeaconDebt" : "beaconDebt";
        double debt = data(player).getDouble(key);
        // Debt outside [0, 1) is treated as none, so a bad stored value cannot inflate a charge.
        if (!Double.isFinite(debt) || debt < 0.0 || debt >= 1.0) {
            debt = 0.0;
        }
        double conversion = goety ? value(TotemConfig.GOETY_ENERGY_PER_SOUL) : 1.0;
        // Per-tick drain is rate × conversion / 20, with conversion 1 outside Goety mode.
        return debt + rate * conversion / 20.0;
    }

    public static int gain(Player player, double maximumHealth) {
        // Goety mode earns nothing here.
        if (!value(TotemConfig.SOULS_ENABLED) || GoetySouls.active()) {
            return 0;
        }

        SoulRules.Gain gain = SoulRules.gain(maximumHealth, value(TotemConfig.SOUL_GAIN_RATE), data(player).getDouble("remainder"));
        int before = balance(player);
        // The long addition avoids int overflow before capping at the maximum.
        int after = (int) Math.min(value(TotemConfig.MAX_SOULS), (long) before + gain.souls());
        // At the maximum the remainder resets to 0, so no fraction is banked past the cap.
        data(player).putDouble("remainder", after == value(TotemConfig.MAX_SOULS) ? 0.0 : gain.remainder());
        setBalance(player, after);
        // The difference is what was actually added, 0 when already full.
        return after - before;
    }

    public static void copy(Player original, Player replacement, boolean death) {
        // In Goety mode the stored data is copied even on death.
        if (GoetySouls.active()) {
            replacement.getPersistentData().put(DATA, data(original).copy());
            return;
        }
        if (death && !value(TotemConfig.KEEP_SOULS_ON_DEATH)) {
            // Removing the compound resets the balance and remainder; the balance call below
            // recreates the compound and clamps it to the current maximum.
            replacement.getPersistentData().remove(DATA);
        } else {
            replacement.getPersistentData().put(DATA, data(original).copy());
        }
        balance(replacement);
    }

    public static void reject(Player player) {
        long now = player.level().getGameTime();
        CompoundTag data = data(player);
        // A repeat within 10 ticks is silent; a stored time later than now (a clock that moved
        // back) does not suppress it.
        if (data.contains("deniedAt") && now >= data.getLong("deniedAt") && now - data.getLong("deniedAt") < 10L) {
            return;
        }
        data.putLong("deniedAt", now);
        if (player instanceof ServerPlayer server) {
            // A sync with the rejected flag set, an action-bar message and a quiet sound at volume
            // 0.35.
            PacketDistributor.sendToPlayer(server, new SoulSync(balance(player), value(TotemConfig.MAX_SOULS), SoulSettings.capture(), true));
            server.displayClientMessage(Component.translatable("message.dungeons_totems.not_enough_souls"), true);
            server.playNotifySound(TotemSounds.SOUL_EMPTY.get(), SoundSource.PLAYERS, 0.35F, 1.0F);
        }
    }

    public static void sync(Player player) {
        if (player instanceof ServerPlayer server) {
            PacketDistributor.sendToPlayer(server, new SoulSync(balance(player), value(TotemConfig.MAX_SOULS), SoulSettings.capture(), false));
        }
    }

    private SoulService() {}
}
