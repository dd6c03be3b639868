/*
 * Tracks at most one active beam channel per player UUID in a static map and ties a movement speed
 * penalty to it. begin records the channel and applies the modifier, clear undoes both only for
 * the matching channel, and stop ends any active channel or, failing that, strips the modifier and
 * releases any beacon use. Event handlers call stop on logout, login, dimension change and player
 * death, and end a channel on each server player tick once its owner no longer qualifies.
 */
package dev.vellarex.beacon;

import dev.vellarex.VellaRex;
import dev.vellarex.common.ArtifactUseStop;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class BeaconMovement {
    public static final ResourceLocation MODIFIER_ID = VellaRex.id("beacon_channel");
    private static final Map<UUID, BeaconChannelEntity> ACTIVE = new HashMap<>();

    public static BeaconChannelEntity active(Player player) { return ACTIVE.get(player.getUUID()); }

    /**
     * Must follow configure, because the multiplier is read from the channel's synced data. A
     * multiplier of 0.5 becomes -0.5 under ADD_MULTIPLIED_TOTAL, which halves speed, and the old
     * modifier is removed first so that a repeated begin replaces it instead of stacking.
     */
    static void begin(Player player, BeaconChannelEntity channel) {
        ACTIVE.put(player.getUUID(), channel);
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(MODIFIER_ID);
            speed.addTransientModifier(new AttributeModifier(MODIFIER_ID, channel.movementMultiplier() - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    static void clear(Player player, BeaconChannelEntity channel) {
        // The two-argument remove matches only the given channel, so cleanup of an older channel
        // cannot remove a newer channel's entry or modifier.
        if (!ACTIVE.remove(player.getUUID(), channel)) return;
        removeModifier(player);
    }

    public static void removeModifier(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(MODIFIER_ID);
    }

    public static void stop(Player player) {
        BeaconChannelEntity channel = active(player);
        if (channel != null) {
            channel.end(false);
            return;
        }
        // No active channel: still drop the speed modifier and release a lingering beacon use.
        removeModifier(player);
        if (player.isUsingItem() && player.getUseItem().is(VellaRex.BEACON.get())) {
            ArtifactUseStop.send(player, VellaRex.BEACON.get(), player.getUsedItemHand());
        }
    }

    @SubscribeEvent
    public static void tick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;
        BeaconChannelEntity channel = active(player);
        if (channel != null && !channel.validOwner()) channel.end(false);
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { stop(event.getEntity()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { stop(event.getEntity()); }
    @SubscribeEvent public static void death(LivingDeathEvent event) {
        if (!event.getEntity().level().isClientSide && event.getEntity() instanceof Player player) stop(player);
    }
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) { stop(event.getEntity()); }

    private BeaconMovement() {}
}
