/*
 * Aimed item that picks a living target along the player's look ray and hands it to
 * LightningStrike for a delayed hit. target casts a block-clipped ray out to the configured range
 * and keeps the valid entity whose slightly enlarged box the ray meets first. If there is none, it
 * falls back to the nearest hostile in sight. activate checks player state, cooldown, target and
 * souls in that order, so souls are spent only once a target exists, then schedules the strike and
 * starts the cooldown.
 */
package dev.vellarex.lightning;

import dev.vellarex.common.TotemConfig;
import dev.vellarex.common.TotemSounds;
import dev.vellarex.harvester.HarvesterItem;
import dev.vellarex.souls.SoulService;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class LightningRodItem extends Item {
    public LightningRodItem(Properties properties) { super(properties); }

    /**
     * Delegates to HarvesterItem's rule, so both items accept the same entities; LightningStrike
     * rechecks this at impact.
     */
    public static boolean validTarget(Player player, LivingEntity target) { return HarvesterItem.validTarget(player, target); }

    public static LivingEntity target(Player player) {
        // The same range is both the ray length and the search radius.
        double range = SoulService.value(TotemConfig.LIGHTNING_ROD_RANGE);
        Vec3 eye = player.getEyePosition(); Vec3 end = eye.add(player.getLookAngle().scale(range));
        // Clips against block colliders only, so the ray stops at the first solid block and
        // entities behind walls can't be aimed at; Fluid.NONE lets it pass through water.
        BlockHitResult hit = player.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The inflated box is a cube, so the squared-distance filter trims it to a sphere; with
        // range 16, only targets within 256 squared blocks remain.
        Vec3 limit = hit.getLocation(); List<LivingEntity> candidates = player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(range), t -> validTarget(player, t) && t.distanceToSqr(player) <= range * range);
        LivingEntity aimed = null; double distanceSqr = Double.MAX_VALUE;
        // Each box is grown by 0.1 to forgive near misses; the candidate whose ray entry point is
        // closest to the eye wins, so a nearer mob hides one behind it.
        for (LivingEntity candidate : candidates) { Optional<Vec3> point = candidate.getBoundingBox().inflate(.1D).clip(eye, limit); if (point.isPresent() && eye.distanceToSqr(point.get()) < distanceSqr) { aimed = candidate; distanceSqr = eye.distanceToSqr(point.get()); } }
        // Without an entity under the crosshair, fall back to the nearest visible hostile mob.
        return aimed != null ? aimed : candidates.stream().filter(t -> t instanceof Enemy && player.hasLineOfSight(t)).min(Comparator.comparingDouble(t -> t.distanceToSqr(player))).orElse(null);
    }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return activate(level, player, player.getItemInHand(hand)); }
    public InteractionResultHolder<ItemStack> activate(Level level, Player player, ItemStack stack) {
        if (!player.isAlive() || player.isSpectator() || player.isUsingItem() || player.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(stack);
        if (level instanceof ServerLevel server) {
            LivingEntity target = target(player);
            if (target == null) { player.displayClientMessage(Component.translatable("message.dungeons_totems.lightning_no_target"), true); if (player instanceof ServerPlayer sp) sp.playNotifySound(TotemSounds.LIGHTNING_FIZZLE.get(), SoundSource.PLAYERS, .35F, 1F); return InteractionResultHolder.fail(stack); }
            if (!SoulService.canUse(player, this)) return InteractionResultHolder.fail(stack);
            if (!SoulService.spend(player, this)) return InteractionResultHolder.fail(stack);
            LightningStrike.schedule(server, player, target, SoulService.value(TotemConfig.LIGHTNING_ROD_DAMAGE).floatValue());
            // The configured value is multiplied by 20 ticks per second; a value of 3 becomes 60
            // ticks.
            player.getCooldowns().addCooldown(this, SoulService.value(TotemConfig.LIGHTNING_ROD_COOLDOWN) * 20);
            player.awardStat(Stats.ITEM_USED.get(this));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
    @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) { lines.add(Component.translatable("tooltip.dungeons_totems.lightning_rod_use").withStyle(ChatFormatting.AQUA)); }
}
