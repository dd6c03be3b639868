// Stand-in for Minecraft's FireworkRocketEntity: boosts along its flight, explodes on a hit or at the end of its lifetime (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.HostLog;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FireworkRocketEntity extends Projectile {
    private ItemStack item = ItemStack.EMPTY;
    private boolean shotAtAngle;
    private int life, lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
        setItem(ItemStack.EMPTY);
    }

    public ItemStack getItem() { return item; }

    /** Sets the rocket's item; the lifetime is 10 × (1 + flight duration) + 0..5 + 0..6 ticks. */
    public void setItem(ItemStack stack) {
        item = stack.copy();
        Fireworks fireworks = item.get(DataComponents.FIREWORKS);
        lifetime = 10 * (1 + (fireworks == null ? 0 : fireworks.flightDuration())) + random.nextInt(6) + random.nextInt(7);
    }

    public boolean isShotAtAngle() { return shotAtAngle; }
    void setShotAtAngle(boolean shotAtAngle) { this.shotAtAngle = shotAtAngle; }

    /** Upright rockets speed up ×1.15 sideways (unless blocked) and +0.04 up; it moves first, then checks its next move for a hit. */
    @Override public void tick() {
        // The game plays the launch sound on a rocket's first tick, but this stub plays no sound.
        super.tick();
        if (!shotAtAngle) {
            double boost = horizontalCollision ? 1.0 : 1.15;
            setDeltaMovement(getDeltaMovement().multiply(boost, 1.0, boost).add(0, 0.04, 0));
        }
        Vec3 motion = getDeltaMovement();
        move(MoverType.SELF, motion);
        setDeltaMovement(motion);
        if (!noPhysics) impact(ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity));
        if (!isRemoved() && !level().isClientSide && ++life > lifetime) explode();
    }

    @Override protected void onHitEntity(EntityHitResult hit) { explode(); }

    @Override protected void onHitBlock(BlockHitResult hit) { if (stars() > 0) explode(); }

    private int stars() {
        Fireworks fireworks = item.get(DataComponents.FIREWORKS);
        return fireworks == null ? 0 : fireworks.explosions().size();
    }

    /** With stars, living entities within 5 blocks in view take (5 + 2 × stars) × sqrt((5 − distance) / 5). */
    private void explode() {
        int stars = stars();
        // The game broadcasts an entity event here so that clients draw the burst, but this stub
        // only writes a log line, so nothing is shown.
        HostLog.line("firework", this + " explodes at " + HostLog.pos(getX(), getY(), getZ()) + " with " + stars + " stars");
        if (stars > 0) {
            float damage = 5 + 2 * stars;
            for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(5))) {
                if (distanceToSqr(target) > 25) continue;
                for (int i = 0; i < 2; i++) {
                    Vec3 to = new Vec3(target.getX(), target.getY(0.5 * i), target.getZ());
                    if (level().clip(new ClipContext(position(), to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS) {
                        target.hurt(damageSources().fireworks(this, getOwner()), damage * (float) Math.sqrt((5.0 - distanceTo(target)) / 5.0));
                        break;
                    }
                }
            }
        }
        discard();
    }
}
