// Stand-in for Minecraft's ThrownEnderpearl: teleports its owner where it lands; a player owner takes 5 fall damage (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.server.HostLog;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class ThrownEnderpearl extends ThrowableItemProjectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) { super(type, level); }

    @Override protected void onHitEntity(EntityHitResult hit) { hit.getEntity().hurt(damageSources().thrown(this, getOwner()), 0.0F); }

    @Override protected void onHit(HitResult hit) {
        super.onHit(hit);
        Entity owner = getOwner();
        if (owner == null || owner.isRemoved() || owner.level() != level()) return;
        // The game also resets the owner's fall distance and may spawn an endermite, but this stub
        // only moves the owner.
        owner.moveTo(getX(), getY(), getZ(), owner.getYRot(), owner.getXRot());
        HostLog.line("teleport", owner + " to " + HostLog.pos(getX(), getY(), getZ()) + " by " + this);
        if (owner instanceof Player) owner.hurt(damageSources().fall(), 5.0F);
    }
}
