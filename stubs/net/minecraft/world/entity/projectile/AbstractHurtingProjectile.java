// Stand-in for Minecraft's AbstractHurtingProjectile: no gravity, accelerates along its motion by its power, 0.95 inertia (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    protected double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) { super(type, level); }

    protected float getInertia() { return 0.95F; }

    @Override public void tick() {
        super.tick();
        impact(ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity));
        if (isRemoved()) return;
        Vec3 motion = getDeltaMovement();
        setPos(position().add(motion));
        setDeltaMovement(motion.add(motion.normalize().scale(accelerationPower)).scale(getInertia()));
    }
}
