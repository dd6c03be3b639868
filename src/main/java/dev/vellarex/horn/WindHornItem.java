/*
 * Implements a reusable horn that, on activation, starts a WindHornWave on the server, plays a
 * blast sound, sets a cooldown and shows a short horn-tooting animation. Rejections go through
 * reject, which on the server also sends ArtifactUseStop for the hand involved. A client-side soul
 * pre-check mirrors the server checks so that a doomed click does not animate.
 */
package dev.vellarex.horn;

import dev.vellarex.common.ArtifactUseStop;
import dev.vellarex.common.TotemConfig;
import dev.vellarex.common.TotemSounds;
import dev.vellarex.souls.SoulService;
import dev.vellarex.souls.SoulSettings;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class WindHornItem extends Item {
    /**
     * The animation length in ticks, that is one second, returned by getUseDuration.
     */
    public static final int USE_TICKS = 20;

    public WindHornItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return USE_TICKS;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.TOOT_HORN;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return activate(level, player, player.getItemInHand(hand), hand, true);
    }

    /**
     * The animate flag controls only whether startUsingItem is called. Passing false still runs
     * the checks, the wave, the sound and the cooldown.
     */
    public InteractionResultHolder<ItemStack> activate(Level level, Player player, ItemStack stack,
            InteractionHand hand, boolean animate) {
        // A second click while this horn is already tooting fails quietly, without reject, so the
        // running animation is not stopped.
        if (player.isUsingItem() && player.getUseItem().is(this)) {
            return InteractionResultHolder.fail(stack);
        }
        // Using any other item also rejects here, because the first check only covered this horn.
        if (!player.isAlive() || player.isSpectator() || player.isUsingItem()
                || player.getCooldowns().isOnCooldown(this)) {
            return reject(player, hand, stack);
        }
        // Client-side pre-check of the soul balance keeps the click from
        // playing the animation when the soul cost can't be paid.
        if (level.isClientSide && !player.getAbilities().instabuild) {
            // getInt yields 0 when the key is absent, so a player with no stored balance is
            // rejected whenever the converted horn cost is above zero.
            SoulSettings settings = SoulSettings.effective();
            if (settings.enabled()
                    && player.getPersistentData().getInt("dungeons_totems:soul_balance")
                            < settings.converted(settings.horn())) {
                return reject(player, hand, stack);
            }
        }
        if (level instanceof ServerLevel serverLevel) {
            if (!SoulService.canUse(player, this)) {
                return reject(player, hand, stack);
            }
            // Both soul checks must pass before anything is started, so a failure leaves no wave
            // and no cooldown.
            if (!SoulService.spend(player, this)) {
                return reject(player, hand, stack);
            }
            WindHornWave.start(serverLevel, player);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), TotemSounds.WIND_HORN_BLAST.get(),
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            // Seconds from the config are converted to ticks at 20 per second.
            player.getCooldowns().addCooldown(this, TotemConfig.WIND_HORN_COOLDOWN.get() * 20);
            player.awardStat(Stats.ITEM_USED.get(this));
        }
        if (animate) {
            player.startUsingItem(hand);
        }
        // consume is returned on both sides whether or not the animation was started.
        return InteractionResultHolder.consume(stack);
    }

    /**
     * The stop is sent only from the server, and the stack itself is never changed.
     */
    private InteractionResultHolder<ItemStack> reject(Player player, InteractionHand hand, ItemStack stack) {
        if (!player.level().isClientSide) {
            ArtifactUseStop.send(player, this, hand);
        }
        return InteractionResultHolder.fail(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.dungeons_totems.wind_horn_use").withStyle(net.minecraft.ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.dungeons_totems.wind_horn_reusable").withStyle(net.minecraft.ChatFormatting.GRAY));
    }
}
