// Stand-in for Minecraft's AbstractWindCharge: flies straight and bursts on any hit, knocking back without damage (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile.windcharge;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractWindCharge extends AbstractHurtingProjectile {
    protected AbstractWindCharge(EntityType<? extends AbstractWindCharge> type, Level level) {
        super(type, level);
        accelerationPower = 0;
    }

    @Override protected float getInertia() { return 1.0F; }

    /** Bursts where it touched a block, or at its own position after an entity hit. */
    @Override protected void onHit(HitResult hit) {
        super.onHit(hit);
        Vec3 at = hit.getType() == HitResult.Type.BLOCK ? hit.getLocation() : position();
        Explosion.explode(level(), this, at.x, at.y, at.z, 1.2F, true);
        discard();
    }
}
