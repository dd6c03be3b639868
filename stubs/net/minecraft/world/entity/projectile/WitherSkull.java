// Stand-in for Minecraft's WitherSkull: 8 damage to what it hits and an explosion of power 1 (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class WitherSkull extends AbstractHurtingProjectile {
    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) { super(type, level); }

    @Override protected void onHitEntity(EntityHitResult hit) {
        hit.getEntity().hurt(damageSources().source(DamageTypes.WITHER_SKULL, this, getOwner()), 8.0F);
    }

    @Override protected void onHit(HitResult hit) {
        super.onHit(hit);
        Explosion.explode(level(), this, getX(), getY(), getZ(), 1.0F);
        discard();
    }
}
