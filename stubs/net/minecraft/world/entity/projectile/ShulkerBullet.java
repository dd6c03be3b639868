// Stand-in for Minecraft's ShulkerBullet: flies straight without gravity and deals 4 damage (no homing) (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class ShulkerBullet extends Projectile {
    public ShulkerBullet(EntityType<? extends ShulkerBullet> type, Level level) { super(type, level); }

    @Override public void tick() {
        super.tick();
        impact(ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity));
        if (!isRemoved()) moveWithDrag(1.0, 0.0);
    }

    /**
     * The game's bullet also gives a living target Levitation for 200 ticks, but this stub only
     * deals the 4 damage.
     */
    @Override protected void onHitEntity(EntityHitResult hit) {
        hit.getEntity().hurt(damageSources().mobProjectile(this, getOwner() instanceof LivingEntity owner ? owner : null), 4.0F);
    }

    @Override protected void onHitBlock(BlockHitResult hit) {
        if (level() instanceof ServerLevel level) level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY(), getZ(), 2, 0.2, 0.2, 0.2, 0.0);
        playSound(SoundEvents.SHULKER_BULLET_HIT, 1.0F, 1.0F);
    }

    @Override protected void onHit(HitResult hit) {
        super.onHit(hit);
        discard();
    }
}
