/*
 * Base for a thrown totem entity. On the server, `tick` applies gravity and drag until the totem
 * lands. On the first landing it sets the synced `ACTIVE` flag and plays the landing and
 * activation sounds. From then on it calls `activeTick` each grounded tick until `lifetimeExpired`
 * reports true, and then `poof` removes it. On the client, `tick` only eases toward targets given
 * by `lerpTo` and calls `clientTick` while active. `ACTIVE` and `RADIUS` are synced entity data so
 * clients can read them. The tick counters and duration are kept only on the server and in save
 * data.
 */
package dev.vellarex.common;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class ThrownTotemEntity extends Entity {
    private static final EntityDataAccessor<Boolean> ACTIVE = SynchedEntityData.defineId(ThrownTotemEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(ThrownTotemEntity.class, EntityDataSerializers.FLOAT);

    protected int activeTicks;
    private int flightTicks;
    /**
     * Lifetime once active; the default of 300 ticks is 15 seconds at 20 ticks per second.
     * Subclasses may change it.
     */
    protected int durationTicks = 300;
    /**
     * Remaining client interpolation ticks; 0 means no pending target.
     */
    private int lerpSteps;
    private double lerpX, lerpY, lerpZ;
    private float lerpYaw;

    public ThrownTotemEntity(EntityType<? extends ThrownTotemEntity> type, Level level) {
        super(type, level);
    }

    public abstract void configureFromServer();
    protected abstract void activeTick();
    protected abstract void clientTick();
    protected abstract SoundEvent activationSound();
    protected abstract SoundEvent expirySound();

    /** Plays at the totem's own position, slightly above its base. */
    protected void playTotemSound(SoundEvent sound, float volume) {
        // A null player sends the sound to every nearby listener, the thrower included.
        level().playSound(null, getX(), getY() + 0.45, getZ(), sound, SoundSource.PLAYERS, volume, 1f);
    }

    protected void setRadius(float radius) { entityData.set(RADIUS, radius); }

    /** Configured lifetime in ticks. */
    public int durationTicks() { return durationTicks; }
    /** Ticks this totem has spent active. */
    public int activeAge() { return activeTicks; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(ACTIVE, false);
        b.define(RADIUS, 4f);
    }

    public boolean isActive() { return entityData.get(ACTIVE); }

    public float radius() { return entityData.get(RADIUS); }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            if (lerpSteps > 0) {
                // Each tick covers 1/lerpSteps of the remaining gap. For example, 6 blocks over 3
                // steps moves 2, then 4 over 2 moves 2, and the last step lands exactly on the
                // target.
                setPos(getX() + (lerpX - getX()) / lerpSteps, getY() + (lerpY - getY()) / lerpSteps, getZ() + (lerpZ - getZ()) / lerpSteps);
                // `wrapDegrees` turns the yaw the short way, so a turn from 350 to 10 degrees goes
                // +20 rather than -340.
                setYRot(getYRot() + Mth.wrapDegrees(lerpYaw - getYRot()) / lerpSteps);
                lerpSteps--;
            }
            if (isActive()) clientTick();
            return;
        }

        // The pre-increment counts only airborne, inactive ticks, so an unlanded totem is
        // discarded on its 201st tick. A totem that falls 8 blocks below the minimum build height
        // is also discarded.
        if (getY() < level().getMinBuildHeight() - 8 || (!isActive() && ++flightTicks > 200)) {
            discard();
            return;
        }

        // Gravity is added before moving. Drag of 0.96 horizontally and 0.98 vertically applies
        // only while airborne.
        setDeltaMovement(getDeltaMovement().add(0, -0.045, 0));
        move(MoverType.SELF, getDeltaMovement());
        if (onGround()) {
            setDeltaMovement(Vec3.ZERO);
            // `ACTIVE` stays true once set, so landing again after a bounce or fall does not
            // replay the sounds.
            if (!isActive()) {
                entityData.set(ACTIVE, true);
                playTotemSound(TotemSounds.LAND.get(), .65f);
                playTotemSound(activationSound(), .55f);
            }
        } else setDeltaMovement(getDeltaMovement().multiply(.96, .98, .96));

        if (isActive()) {
            // Expiry is checked before `activeTick`, so the effect does not run on the expiring
            // tick. `activeTicks` still advances while the totem is off the ground.
            if (lifetimeExpired()) {
                poof();
                return;
            }
            if (onGround()) activeTick();
            activeTicks++;
        }
    }

    /** Whether the active lifetime is over; subclasses may override. */
    protected boolean lifetimeExpired() {
        return TotemRules.expired(activeTicks, durationTicks);
    }

    protected void poof() {
        ((ServerLevel) level()).sendParticles(ParticleTypes.POOF, getX(), getY() + .5, getZ(), 24, .25, .4, .25, .025);
        playTotemSound(expirySound(), .45f);
        discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag t) {
        t.putBoolean("Active", isActive()); t.putFloat("Radius", radius());
        t.putInt("ActiveTicks", activeTicks); t.putInt("FlightTicks", flightTicks);
        t.putInt("DurationTicks", durationTicks);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag t) {
        entityData.set(ACTIVE, t.getBoolean("Active"));
        // Missing or non-finite radii fall back to 4, and others are clamped to 0.5–16, so a saved
        // 40 loads as 16.
        float savedRadius = t.contains("Radius") ? t.getFloat("Radius") : 4f;
        entityData.set(RADIUS, Float.isFinite(savedRadius) ? Mth.clamp(savedRadius, .5f, 16f) : 4f);
        activeTicks = Mth.clamp(t.getInt("ActiveTicks"), 0, 6_000);
        // A saved value of 201 becomes 202 on the next inactive tick and is discarded at once.
        flightTicks = Mth.clamp(t.getInt("FlightTicks"), 0, 201);
        // Absent durations use the default of 300, and present ones are clamped to 20–6000.
        durationTicks = t.contains("DurationTicks") ? Mth.clamp(t.getInt("DurationTicks"), 20, 6_000)
                : 300;
    }

    @Override public boolean isPickable() { return false; }
    @Override public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) {
        // Keeping steps at least 1 avoids dividing by zero in the interpolation in `tick`.
        lerpX = x; lerpY = y; lerpZ = z; lerpYaw = yaw; lerpSteps = Math.max(1, steps);
    }
    @Override public boolean isPushable() { return false; }
    /**
     * 4096 * 4 is 16384 squared, which is a range of 128 blocks.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return distance < 4096 * 4; }
}
