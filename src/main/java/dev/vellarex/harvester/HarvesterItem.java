/*
 * Implements an area blast item that, on the server, damages every valid living entity near the
 * player, pushes each entity it hurts outward, tells nearby clients to draw a pulse, plays a sound
 * and starts a cooldown. validTarget decides who can be struck, and activate runs the whole
 * sequence for any caller that already holds the stack, with use being one such caller. Soul
 * checks come first, so a failed check leaves no damage and no cooldown.
 */
package dev.vellarex.harvester;

import dev.vellarex.common.TotemConfig;
import dev.vellarex.common.TotemSounds;
import dev.vellarex.souls.SoulService;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

public final class HarvesterItem extends Item {
    public HarvesterItem(Properties properties) {
        super(properties);
    }

    /**
     * Excludes the user, dead entities, spectators, villagers, golems, tamed animals and horses,
     * and anything with an owner UUID. Players count only when a server exists, PvP is on and
     * canHarmPlayer agrees. Any other entity must be a Mob, so an armor stand, which is living but
     * not a Mob, is skipped.
     */
    public static boolean validTarget(Player player, LivingEntity target) {
        return target != player && target.isAlive() && !target.isSpectator()
                && !(target instanceof AbstractVillager) && !(target instanceof AbstractGolem)
                && (!(target instanceof TamableAnimal animal) || !animal.isTame())
                && (!(target instanceof AbstractHorse horse) || !horse.isTamed())
                && (!(target instanceof OwnableEntity ownable) || ownable.getOwnerUUID() == null)
                && (target instanceof Player other
                        ? player.getServer() != null && player.getServer().isPvpAllowed()
                                && player.canHarmPlayer(other)
                        : target instanceof Mob);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return activate(level, player, player.getItemInHand(hand));
    }

    /**
     * On the client only the early state checks run and the result is sidedSuccess; all effects
     * happen in the server branch.
     */
    public InteractionResultHolder<ItemStack> activate(Level level, Player player, ItemStack stack) {
        if (!player.isAlive() || player.isSpectator() || player.isUsingItem()
                || player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }
        if (level instanceof ServerLevel serverLevel) {
            if (!SoulService.canUse(player, this)) {
                return InteractionResultHolder.fail(stack);
            }
            // canUse is checked before spend, and either failing returns fail with no cooldown
            // applied.
            if (!SoulService.spend(player, this)) {
                return InteractionResultHolder.fail(stack);
            }

            double radius    = SoulService.value(TotemConfig.HARVESTER_RADIUS);
            float  damage    = SoulService.value(TotemConfig.HARVESTER_DAMAGE).floatValue();
            double knockback = SoulService.value(TotemConfig.HARVESTER_KNOCKBACK);

            // The box inflated by radius is only a coarse search; the lambda keeps entities whose
            // centre is within radius of the player, e.g. radius 5 drops one 6 blocks away
            // diagonally.
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(radius),
                    entity -> validTarget(player, entity) && entity.distanceToSqr(player) <= radius * radius)) {
                // hurt returns false when the damage does not land, and in that case the knockback
                // is skipped too.
                if (target.hurt(new HarvesterDamageSource(player), damage)) {
                    // The vector points from target to player, and knockback moves the target
                    // opposite to it, so the target is pushed away.
                    double dx = player.getX() - target.getX();
                    double dz = player.getZ() - target.getZ();
                    // When the target stands within 0.01 blocks horizontally, e.g. dx 0.005 and dz
                    // 0.003 giving 0.000034, the direction is replaced with a small x offset so
                    // knockback still has a direction.
                    if (dx * dx + dz * dz < 1.0E-4) {
                        dx = 0.01;
                    }
                    target.knockback(knockback, dx, dz);
                }
            }

            // Only players within 96 blocks receive the pulse, which carries the blast centre, the
            // radius as a float and the current game time.
            PacketDistributor.sendToPlayersNear(serverLevel, null, player.getX(), player.getY(), player.getZ(), 96.0,
                    new HarvesterPulse(player.getX(), player.getY(), player.getZ(), (float) radius,
                            level.getGameTime()));
            level.playSound(null, player.getX(), player.getY(), player.getZ(), TotemSounds.HARVESTER_BLAST.get(),
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            // The configured cooldown is in seconds and is multiplied by 20 to get ticks.
            player.getCooldowns().addCooldown(this, SoulService.value(TotemConfig.HARVESTER_COOLDOWN) * 20);
            player.awardStat(Stats.ITEM_USED.get(this));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.dungeons_totems.harvester_use").withStyle(net.minecraft.ChatFormatting.AQUA));
    }
}
