// Stand-in for Minecraft's AbstractArrow: flight with 0.05 gravity and 0.99 drag, speed-scaled damage, sticking in blocks (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public boolean inGround;
    public int shakeTime;
    private double baseDamage = 2.0;
    private boolean crit;
    private int life;
    private BlockPos stuckIn;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    public double getBaseDamage() { return baseDamage; }
    public boolean isCritArrow() { return crit; }
    public void setCritArrow(boolean crit) { this.crit = crit; }
    /** The weapon it was fired from; the host fires arrows from no weapon. */
    public ItemStack getWeaponItem() { return null; }

    @Override public void tick() {
        super.tick();
        if (shakeTime > 0) shakeTime--;
        if (inGround) {
            // Stuck arrows stay 1200 ticks; they fall again when their block goes.
            if (stuckIn == null || level().isSolid(stuckIn)) {
                if (++life >= 1200) discard();
                return;
            }
            inGround = false;
            life = 0;
        }
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) {
            impact(hit);
            if (isRemoved() || inGround) return;
        }
        moveWithDrag(0.99, 0.05);
    }

    /** ceil(speed × base damage), plus a random bonus below damage/2 + 2 when critical; bounces back off a target that takes no damage. */
    @Override protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        DamageSource source = damageSources().arrow(this, getOwner() == null ? this : getOwner());
        double base = baseDamage;
        if (getWeaponItem() != null && level() instanceof ServerLevel level)
            base = EnchantmentHelper.modifyDamage(level, getWeaponItem(), target, source, (float) base);
        int damage = (int) Math.ceil(Math.clamp(getDeltaMovement().length() * base, 0, Integer.MAX_VALUE));
        if (crit) damage = (int) Math.min(random.nextInt(damage / 2 + 2) + (long) damage, Integer.MAX_VALUE);
        if (target.hurt(source, damage)) {
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180);
            if (getDeltaMovement().lengthSqr() < 1.0E-7) discard();
        }
    }

    @Override protected void onHitBlock(BlockHitResult hit) {
        setPos(hit.getLocation().subtract(getDeltaMovement().normalize().scale(0.05)));
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
        shakeTime = 7;
        crit = false;
        stuckIn = hit.getBlockPos();
    }
}
