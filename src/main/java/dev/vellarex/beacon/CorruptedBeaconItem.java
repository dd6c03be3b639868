/*
 * Lets a player hold this item to keep a beacon channel entity running. `use` and `activate` run a
 * series of checks before anything spawns: cooldown, alive, not spectating, no channel already
 * running and a `SoulService` permission check. On the server, `activate` then spawns a
 * `BeaconChannelEntity`, registers it with `BeaconMovement` and plays its charge. Most rejections
 * also send `ArtifactUseStop` from the server. `releaseUsing` ends the session: the client only
 * drops its movement modifier, while the server stops the whole channel.
 */
package dev.vellarex.beacon;

import dev.vellarex.VellaRex;
import dev.vellarex.common.ArtifactUseStop;
import dev.vellarex.souls.SoulService;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/** Held artifact that channels a beacon entity for as long as it is in use. */
public final class CorruptedBeaconItem extends Item {
    public CorruptedBeaconItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Slot -1 marks ordinary hand use, so `activate` starts vanilla item use. The always-false
        // supplier is only handed to the channel when the slot is non-negative, so here it is
        // never passed on.
        return activate(level, player, player.getItemInHand(hand), hand, -1, () -> false);
    }

    public InteractionResultHolder<ItemStack> activate(Level level, Player player, ItemStack stack,
            InteractionHand hand, int slot, BooleanSupplier equipped) {
        if (player.getCooldowns().isOnCooldown(this) || !player.isAlive() || player.isSpectator()) {
            return reject(player, hand, stack);
        }
        // A channel already running for this player fails quietly, without the `ArtifactUseStop`
        // message that `reject` sends.
        if (!level.isClientSide && BeaconMovement.active(player) != null) return InteractionResultHolder.fail(stack);
        if (!level.isClientSide && !SoulService.canUse(player, this)) return reject(player, hand, stack);
        // Only hand use enters the vanilla using state. A non-negative slot skips it and instead
        // gives the slot and supplier to the channel.
        if (slot < 0) player.startUsingItem(hand);
        if (!level.isClientSide) {
            BeaconChannelEntity channel = new BeaconChannelEntity(VellaRex.BEACON_ENTITY.get(), level);
            channel.configure(player, hand, stack);
            if (slot >= 0) channel.equipped(slot, equipped);
            // If the entity cannot be added, hand use is undone with `stopUsingItem` so the player
            // is not left stuck in an endless use with no channel.
            if (!level.addFreshEntity(channel)) {
                if (slot < 0) player.stopUsingItem();
                return reject(player, hand, stack);
            }
            // Registration happens only after the entity is in the world, so a later
            // `BeaconMovement.active` check finds a live channel.
            BeaconMovement.begin(player, channel);
            channel.playCharge();
            player.awardStat(Stats.ITEM_USED.get(this));
        }
        // The client also returns consume, so both sides agree that use has started.
        return InteractionResultHolder.consume(stack);
    }

    private InteractionResultHolder<ItemStack> reject(Player player, InteractionHand hand, ItemStack stack) {
        // The stop message is sent only from the server side.
        if (!player.level().isClientSide) ArtifactUseStop.send(player, this, hand);
        return InteractionResultHolder.fail(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // 72000 ticks is an hour at 20 ticks per second, so use lasts until the player releases
        // the item.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity user, int remaining) {
        if (user instanceof Player player) {
            // The client only removes its local movement modifier; the server's `stop` ends the
            // channel itself.
            if (level.isClientSide) BeaconMovement.removeModifier(player);
            else BeaconMovement.stop(player);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.translatable("tooltip.dungeons_totems.beacon_hold").withStyle(ChatFormatting.LIGHT_PURPLE));
        lines.add(Component.translatable("tooltip.dungeons_totems.beacon_reusable").withStyle(ChatFormatting.GRAY));
    }
}
