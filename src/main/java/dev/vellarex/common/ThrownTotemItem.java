/*
 * Item that throws a totem entity built by a supplied factory. The `activate` method rejects the
 * throw on either side if the item is on cooldown or the player is dead or spectating. On the
 * server it then checks souls, builds and positions the entity, adds it to the level, and only
 * then spends souls, discarding the entity if spending fails. After a successful spend it starts
 * the cooldown, records the use statistic and plays the throw sound. On the client it spawns
 * nothing and returns the sided success result.
 */
package dev.vellarex.common;

import dev.vellarex.souls.SoulService;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.DoubleSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class ThrownTotemItem extends Item {
    /**
     * Called once per server-side throw with the level and the thrower.
     */
    private final BiFunction<Level, Player, ThrownTotemEntity> factory;
    /**
     * Cooldown in seconds, read on every throw so changes apply to the next one; 2.5 becomes 50
     * ticks.
     */
    private final DoubleSupplier cooldown;
    private final String tooltipPrefix;

    public ThrownTotemItem(Properties properties,
                           BiFunction<Level, Player, ThrownTotemEntity> factory,
                           DoubleSupplier cooldown, String tooltipPrefix) {
        super(properties);
        this.factory = factory;
        this.cooldown = cooldown;
        this.tooltipPrefix = tooltipPrefix;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return activate(level, player, player.getItemInHand(hand));
    }

    /**
     * Throws a totem from the player's eye position, after checking cooldown and souls.
     */
    public InteractionResultHolder<ItemStack> activate(Level level, Player player, ItemStack stack) {
        if (player.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(stack);
        if (!player.isAlive() || player.isSpectator()) return InteractionResultHolder.fail(stack);
        if (!level.isClientSide) {
            if (!SoulService.canUse(player, this)) return InteractionResultHolder.fail(stack);
            ThrownTotemEntity totem = factory.apply(level, player);
            // Configuration happens before the entity is positioned and added to the level.
            totem.configureFromServer();
            totem.setPos(player.getX(), player.getEyeY() - .25, player.getZ());
            totem.setYRot(player.getYRot());
            // Looking level gives a velocity of 0.48 forward plus 0.18 up, so the throw arcs
            // upward before gravity pulls it down.
            totem.setDeltaMovement(player.getLookAngle().scale(.48).add(0, .18, 0));
            if (!level.addFreshEntity(totem)) return InteractionResultHolder.fail(stack);
            // Spending comes after a successful spawn, so no souls are taken for a failed spawn. A
            // failed spend removes the totem that was already added.
            if (!SoulService.spend(player, this)) {
                totem.discard();
                return InteractionResultHolder.fail(stack);
            }

            player.getCooldowns().addCooldown(this, (int) Math.round(cooldown.getAsDouble() * 20));
            player.awardStat(Stats.ITEM_USED.get(this));
            level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), TotemSounds.THROW.get(),
                    SoundSource.PLAYERS, .55f, .96f + level.random.nextFloat() * .08f);
        }
        // The stack is returned unchanged, so throwing never consumes the item.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        // A non-empty prefix selects its own keys and gold styling; no prefix uses green.
        lines.add(Component.translatable("tooltip.dungeons_totems." + tooltipPrefix + "throw")
                .withStyle(tooltipPrefix.isEmpty() ? ChatFormatting.GREEN : ChatFormatting.GOLD));
        // The prefix is joined directly to the key with no separator, so any separator must be
        // part of the prefix itself.
        lines.add(Component.translatable("tooltip.dungeons_totems." + tooltipPrefix + "reusable")
                .withStyle(ChatFormatting.GRAY));
    }
}
