// Stand-in for Minecraft's LlamaSpit: 0.06 gravity, 0.99 drag, 1 damage (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class LlamaSpit extends Projectile {
    public LlamaSpit(EntityType<? extends LlamaSpit> type, Level level) { super(type, level); }

    @Override public void tick() {
        super.tick();
        impact(ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity));
        // Unlike the game's spit, this stub's spit is not discarded when it enters water.
        if (!isRemoved()) moveWithDrag(0.99, 0.06);
    }

    @Override protected void onHitEntity(EntityHitResult hit) {
        hit.getEntity().hurt(damageSources().mobProjectile(this, getOwner() instanceof LivingEntity owner ? owner : null), 1.0F);
    }

    @Override protected void onHit(HitResult hit) {
        super.onHit(hit);
        discard();
    }
}
