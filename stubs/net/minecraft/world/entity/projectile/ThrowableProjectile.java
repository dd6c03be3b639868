// Stand-in for Minecraft's ThrowableProjectile: hit check along the move, then 0.99 drag and gravity; breaks on any hit (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }

    protected double getDefaultGravity() { return 0.03; }

    @Override public void tick() {
        super.tick();
        impact(ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity));
        if (!isRemoved()) moveWithDrag(0.99, getDefaultGravity());
    }

    @Override protected void onHit(HitResult hit) {
        super.onHit(hit);
        discard();
    }
}
