// Stand-in for Minecraft's Snowball: a 0-damage thrown hit, then it breaks (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class Snowball extends ThrowableItemProjectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) { super(type, level); }

    @Override protected void onHitEntity(EntityHitResult hit) { hit.getEntity().hurt(damageSources().thrown(this, getOwner()), 0.0F); }
}
