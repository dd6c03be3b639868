// Stand-in for Minecraft's Projectile: owner, launch, target filter and the impact event before a hit (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    private Entity owner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    public Entity getOwner() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }

    /** The owner can be hit once the projectile has cleared its box. Falling out of the world discards it. */
    @Override public void tick() {
        super.tick();
        if (!leftOwner) leftOwner = owner == null || !owner.getBoundingBox().intersects(getBoundingBox().expandTowards(getDeltaMovement()).inflate(1));
        if (getY() < level().getMinBuildHeight() - 64) discard();
    }

    /** Launches along (x, y, z) at the given speed, spread by the inaccuracy as the game does. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0172275 * inaccuracy;
        Vec3 v = new Vec3(x, y, z).normalize().add(spread * (random.nextDouble() - random.nextDouble()),
                spread * (random.nextDouble() - random.nextDouble()), spread * (random.nextDouble() - random.nextDouble())).scale(velocity);
        setDeltaMovement(v);
        setYRot((float) (Math.atan2(v.x, v.z) * 180 / Math.PI));
        setXRot((float) (Math.atan2(v.y, v.horizontalDistance()) * 180 / Math.PI));
        yRotO = getYRot(); xRotO = getXRot();
    }

    protected boolean canHitEntity(Entity target) {
        return target != this && target.canBeHitByProjectile() && !target.isSpectator() && (target != owner || leftOwner);
    }

    /** Server side: posts ProjectileImpactEvent and runs the hit unless a listener cancels it. */
    protected void impact(HitResult hit) {
        if (hit.getType() == HitResult.Type.MISS || level().isClientSide) return;
        if (!NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) hitTargetOrDeflectSelf(hit);
    }

    /** Runs this projectile's own hit (public as the mod's access transformer opens it); nothing deflects here. */
    public ProjectileDeflection hitTargetOrDeflectSelf(HitResult hit) {
        onHit(hit);
        return ProjectileDeflection.NONE;
    }

    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult entity) onHitEntity(entity);
        else if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK) onHitBlock(block);
    }

    protected void onHitEntity(EntityHitResult hit) {}
    protected void onHitBlock(BlockHitResult hit) {}

    /** Moves by the motion, then applies drag and gravity. */
    protected void moveWithDrag(double drag, double gravity) {
        Vec3 motion = getDeltaMovement();
        setPos(position().add(motion));
        setDeltaMovement(motion.scale(drag).add(0, -gravity, 0));
    }
}
