// Stand-in for Minecraft's FishingHook: 0.03 gravity, 0.92 drag; hooks the entity it hits (no damage) or stops at a block (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.server.HostLog;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class FishingHook extends Projectile {
    private Entity hookedIn;
    private boolean stuck;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) { super(type, level); }

    /** Gone once its owner is gone or more than 32 blocks away; follows a hooked entity. */
    @Override public void tick() {
        super.tick();
        Entity owner = getOwner();
        if (owner != null && (owner.isRemoved() || distanceToSqr(owner) > 1024)) { discard(); return; }
        if (hookedIn != null && hookedIn.isRemoved()) hookedIn = null;
        if (hookedIn != null) { setPos(hookedIn.getX(), hookedIn.getY(0.8), hookedIn.getZ()); return; }
        if (stuck || isRemoved()) return;
        impact(ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity));
        if (!isRemoved() && !stuck && hookedIn == null) moveWithDrag(0.92, 0.03);
    }

    @Override protected void onHitEntity(EntityHitResult hit) {
        hookedIn = hit.getEntity();
        HostLog.line("hook", this + " hooked " + hookedIn);
    }

    @Override protected void onHitBlock(BlockHitResult hit) {
        setPos(hit.getLocation());
        setDeltaMovement(Vec3.ZERO);
        stuck = true;
    }
}
