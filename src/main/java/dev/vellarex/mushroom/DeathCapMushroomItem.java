/*
 * Eaten item that spends souls and grants the mushroomized effect after a short eating use, then
 * starts footprint visuals through MushroomPresentation. use starts the eat animation only after
 * the client and server soul checks pass. finishUsingItem does the real work on the server once
 * USE_TICKS elapse. Nothing here shrinks the stack, so it stays for reuse.
 */
package dev.vellarex.mushroom;

import dev.vellarex.VellaRex;
import dev.vellarex.common.ArtifactUseStop;
import dev.vellarex.common.TotemConfig;
import dev.vellarex.souls.SoulService;
import dev.vellarex.souls.SoulSettings;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class DeathCapMushroomItem extends Item {
    /**
     * getUseDuration returns this, so finishUsingItem fires half a second after eating starts.
     */
    public static final int USE_TICKS = 10;
    public DeathCapMushroomItem(Properties properties) { super(properties); }
    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return USE_TICKS; }
    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.EAT; }
    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!player.isAlive() || player.isSpectator() || player.isUsingItem() || player.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(stack);
        // Client-side soul check so the eating animation doesn't start when the player can't afford it.
        if (level.isClientSide && !player.getAbilities().instabuild) { SoulSettings settings = SoulSettings.effective(); if (settings.enabled() && player.getPersistentData().getInt("dungeons_totems:soul_balance") < settings.converted(settings.mushroom())) return InteractionResultHolder.fail(stack); }
        // On the server a failed soul check sends ArtifactUseStop for this hand and returns before
        // startUsingItem.
        if (!level.isClientSide && !SoulService.canUse(player, this)) { ArtifactUseStop.send(player, this, hand); return InteractionResultHolder.fail(stack); }
        player.startUsingItem(hand); return InteractionResultHolder.consume(stack);
    }
    @Override public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Every gate from use is checked again because state can change during the ten-tick eat;
        // any failure returns the stack at no cost.
        if (!(level instanceof ServerLevel server) || !(entity instanceof Player player) || !player.isAlive() || player.isSpectator() || player.getCooldowns().isOnCooldown(this) || !SoulService.canUse(player, this)) return stack;
        // Removing first makes the new instance replace any existing one, resetting its duration;
        // the effect is not ambient, has no particles and shows its icon.
        if (!SoulService.spend(player, this)) return stack; player.removeEffect(VellaRex.MUSHROOMIZED); player.addEffect(new MobEffectInstance(VellaRex.MUSHROOMIZED, TotemConfig.DEATH_CAP_DURATION.get() * 20, 0, false, false, true));
        // MushroomPresentation.start resets the footprint state and sends the start burst.
        player.getCooldowns().addCooldown(this, TotemConfig.DEATH_CAP_COOLDOWN.get() * 20); player.awardStat(Stats.ITEM_USED.get(this)); MushroomPresentation.start(player); return stack;
    }
    @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) { lines.add(Component.translatable("tooltip.dungeons_totems.death_cap_use").withStyle(ChatFormatting.AQUA)); lines.add(Component.translatable("tooltip.dungeons_totems.death_cap_reusable").withStyle(ChatFormatting.GRAY)); }
}
