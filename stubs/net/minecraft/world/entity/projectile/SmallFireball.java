// Stand-in for Minecraft's SmallFireball: 5 fireball damage, then it is gone (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class SmallFireball extends AbstractHurtingProjectile {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) { super(type, level); }

    @Override protected void onHitEntity(EntityHitResult hit) {
        hit.getEntity().hurt(damageSources().source(DamageTypes.FIREBALL, this, getOwner()), 5.0F);
    }

    @Override protected void onHit(HitResult hit) {
        super.onHit(hit);
        discard();
    }
}
