/*
 * Runs the casting tempo on the server once per player tick. It finds the casting totems near the
 * player and keeps the highest multiplier among those that affect the player. A per-player
 * `CastingClock` turns that multiplier into whole extra cooldown ticks. Each tick it sends the
 * count to the client as a `CastingPulse` and runs the same ticks on the server cooldowns. When no
 * totem applies, the clock is dropped and a single inactive pulse is sent.
 */
package dev.vellarex.casting;

import dev.vellarex.VellaRex;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server tempo owner; the client receives only a render/activity pulse. */
public final class CastingCooldowns {
    /**
     * Weak keys let a player's entry disappear once the player object is no longer referenced. The
     * map is used only from `tick`.
     */
    private static final Map<Player, CastingClock> CLOCKS = new WeakHashMap<>();

    private CastingCooldowns() {}

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        double multiplier = 1D;
        for (CastingTotemEntity totem : player.level().getEntitiesOfClass(CastingTotemEntity.class,
                player.getBoundingBox().inflate(16D, 3D, 16D))) {
            // Overlapping totems do not stack; only the strongest multiplier counts.
            if (totem.affects(player)) multiplier = Math.max(multiplier, totem.multiplier());
        }
        if (multiplier <= 1D) {
            // The inactive pulse is sent once, on the tick a clock is removed, not every idle
            // tick.
            if (CLOCKS.remove(player) != null) {
                PacketDistributor.sendToPlayer(player, new CastingPulse(0, false));
            }
            return;
        }
        // The clock carries fractions between ticks. At 2.5, the first tick has remainder 1.5 and
        // gives bonus 1, leaving 0.5. The next tick reaches 2.0 and gives bonus 2, so the bonus
        // alternates 1, 2 and averages 1.5 extra ticks.
        int bonus = CLOCKS.computeIfAbsent(player, ignored -> new CastingClock()).advance(multiplier);
        PacketDistributor.sendToPlayer(player, new CastingPulse(bonus, true));
        advanceBonus(player.getCooldowns(), bonus);
    }

    /** The Casting Totem's own cooldown must not be accelerated by itself. */
    public static boolean accelerates(Item item) {
        return item != VellaRex.CASTING.get();
    }

    /** Runs extra cooldown ticks, shifting the Casting Totem's own cooldown so it is not shortened. */
    public static void advanceBonus(ItemCooldowns cooldowns, int requested) {
        // The cap of 9 matches `CastingClock` limiting the multiplier to 10, which leaves at most
        // 9 ticks beyond vanilla's own.
        int bonus = Math.clamp(requested, 0, 9);
        if (bonus == 0) return;
        Item casting = VellaRex.CASTING.get();
        var excluded = cooldowns.cooldowns.get(casting);
        if (excluded != null) {
            // The Casting Totem's cooldown window is moved forward by the same number of ticks
            // about to be run. Its remaining time is therefore unchanged after the loop.
            cooldowns.cooldowns.put(casting, new ItemCooldowns.CooldownInstance(
                    excluded.startTime + bonus, excluded.endTime + bonus));
        }
        for (int i = 0; i < bonus; i++) cooldowns.tick();
    }
}
